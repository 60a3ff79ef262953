// Stand-in for the host platform's base of every view.
package kd.bos.mvc.base;

import kd.bos.form.AbstractFormView;

public abstract class BaseView extends AbstractFormView {
}
