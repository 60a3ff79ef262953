// Stand-in for the platform's custom operation form: the counts and texts of a batch operation's result.
package kd.wtc.wtbs.business.web;

import java.util.Map;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICustomForm {
    int okOperate(Map<String, Object> customMap, ClosedCallBackEvent closedCallBackEvent);

    int allNumOperate(Map<String, Object> map, ClosedCallBackEvent closedCallBackEvent);

    String operateName(String operateKey);

    String msg(String operateKey, int size, boolean isSingle);
}
