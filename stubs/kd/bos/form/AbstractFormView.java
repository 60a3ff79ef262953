// Stand-in for the host platform's form view base: a view with its proxy to the client.
package kd.bos.form;

public abstract class AbstractFormView implements IFormView {
    public abstract IClientViewProxy getClientProxy();
}
