// Stand-in for Tencent IM SDK's V2TIMTextElem; not the real SDK.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    private String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
