// Stand-in for the host platform's request context: the signed-in user, user 1 unless a run sets another.
package kd.bos.context;

public final class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId = 1L;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
