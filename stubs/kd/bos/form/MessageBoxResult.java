// Stand-in for the host platform's answers to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Cancel(2), Yes(6), No(7), CUSTOM(8);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
