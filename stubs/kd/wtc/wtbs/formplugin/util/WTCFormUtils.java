// Stand-in for the platform's form utilities: the prompt texts that the form's metadata declares.
package kd.wtc.wtbs.formplugin.util;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.host.Metadata;

public final class WTCFormUtils {
    private WTCFormUtils() {
    }

    /** The prompt text of each control of the view's form, by control key. */
    public static Map<String, String> getPromptMap(IFormView view) {
        return Metadata.prompts(view.getFormShowParameter().getFormId());
    }
}
