// Stand-in for the host platform's show parameter of a data form, which opens the row of its primary key.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
