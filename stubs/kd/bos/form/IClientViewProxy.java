// Stand-in for the host platform's client view proxy service: the view state the client sends.
package kd.bos.form;

public interface IClientViewProxy {
    Object getViewState(String key);
}
