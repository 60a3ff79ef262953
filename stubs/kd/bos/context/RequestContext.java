// Stand-in for the host platform's request context: the signed-in user, user 1 unless a run sets another, and
// the current organisation, none (0) unless a run sets one.
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId = 1L;
    private long orgId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
