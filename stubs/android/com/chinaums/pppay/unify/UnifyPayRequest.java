// Stand-in for the ChinaUMS SDK's UnifyPayRequest; not the real SDK.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
