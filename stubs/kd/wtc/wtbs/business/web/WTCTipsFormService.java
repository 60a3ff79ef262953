// Stand-in for the platform's tips-form service: builds label metadata.
package kd.wtc.wtbs.business.web;

import kd.bos.metadata.form.control.LabelAp;

public final class WTCTipsFormService {
    private WTCTipsFormService() {
    }

    public static LabelAp createLabel(String key, String text) {
        LabelAp label = new LabelAp();
        label.setKey(key);
        label.setText(text);
        return label;
    }
}
