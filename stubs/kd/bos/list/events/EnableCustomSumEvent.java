// Stand-in for the host platform's event that decides whether a list sums its columns.
package kd.bos.list.events;

public class EnableCustomSumEvent {
    private boolean enableCustomSum;

    public EnableCustomSumEvent(boolean enableCustomSum) {
        this.enableCustomSum = enableCustomSum;
    }

    public boolean isEnableCustomSum() {
        return enableCustomSum;
    }

    public void setEnableCustomSum(boolean enableCustomSum) {
        this.enableCustomSum = enableCustomSum;
    }
}
