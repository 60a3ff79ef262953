// Stand-in for the host platform's message centre: it stores each message it is sent as a row of the
// store (msg_message: title, content, receivers) and gives back its id.
package kd.bos.message;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class MessageCenterService {
    private static final HRBaseServiceHelper MESSAGES = new HRBaseServiceHelper("msg_message");

    private MessageCenterService() {
    }

    public static long send(String title, String content, List<Long> receiverIds) {
        DynamicObject message = MESSAGES.generateEmptyDynamicObject();
        message.set("title", title);
        message.set("content", content);
        message.set("receivers", receiverIds);
        return (Long) MESSAGES.saveOne(message);
    }
}
