// Stand-in for the host platform's form view: the members the plug-ins call.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    /** The number of the entity the view's data is of. */
    String getEntityId();

    void returnDataToParent(Object returnData);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void updateControlMetadata(String key, Map<String, Object> config);

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showLoading(LocaleString tips, int delay);

    OperationResult invokeOperation(String operateKey);

    <T> T getService(Class<T> type);

    void cacheFormShowParameter();

    void close();

    IFormView getParentView();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    /** Indexes runtime controls by key, so getControl finds them. */
    void createControlIndex(List<Control> controls);

    void updateView(String key);

    void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener listener);

    /** Sends the view's pending actions to the client from this view. */
    void sendFormAction(IFormView view);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener);

    void updateView();

    void showFieldTip(FieldTip fieldTip);
}
