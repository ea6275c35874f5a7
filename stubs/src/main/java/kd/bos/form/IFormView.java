/*
 * Stand-in for the host form platform: a form page as the plug-ins see it. FormView is the host's
 * page that implements it.
 */
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {
    IFormView getView(String pageId);

    IFormView getParentView();

    FormShowParameter getFormShowParameter();

    DataModel getModel();

    PageCache getPageCache();

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void returnDataToParent(Object data);

    void close();
}
