// Stand-in for the platform's detail of a calculation task: the attendance file and employee it covers.
package kd.wtc.wtbs.business.task.sharding.std;

public class WTCTaskCalShardingDetail {
    private long attFileBoId;
    private long employeeId;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }
}
