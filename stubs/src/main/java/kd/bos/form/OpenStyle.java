/*
 * Stand-in for the host form platform: where a form is shown. The host keeps keys in lower case,
 * so the target key is kept lowercased.
 */
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = null == targetKey ? null : targetKey.toLowerCase();
    }
}
