// Stand-in for the host platform's field control: the editor of one field of the form.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
}
