/*
 * Plain mutable holder of one bank card's fields. Every setter and getter is final, and each
 * getter returns one field as stored, with no conversion or null check.
 */
package cn.mirero.support;

/**
 * 银行卡信息，由 UserInfo 从登录结果的 cardInfos 中填写
 */
public final class BankCard {
    /**
     * All fields start null and stay null until their setter is called.
     */
    private String bankCardNo;
    private String bankName;
    private String cardTypeCode;
    private String conPayProCode;
    private String customerNo;
    private String ifDefault;
    private String productName;
    private String protocolNo;
    private String status;
    private String sysNo;

    public final void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public final void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public final void setCardTypeCode(String cardTypeCode) {
        this.cardTypeCode = cardTypeCode;
    }

    public final void setConPayProCode(String conPayProCode) {
        this.conPayProCode = conPayProCode;
    }

    public final void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public final void setIfDefault(String ifDefault) {
        this.ifDefault = ifDefault;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final void setProtocolNo(String protocolNo) {
        this.protocolNo = protocolNo;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setSysNo(String sysNo) {
        this.sysNo = sysNo;
    }

    public final String getBankName() {
        return bankName;
    }

    /**
     * Returns the card type code, not a readable name.
     */
    public final String getCardType() {
        return cardTypeCode;
    }

    /**
     * Returns the full card number held in bankCardNo.
     */
    public final String getCardNo() {
        return bankCardNo;
    }

    /** 协议号：支付时作为 s_kpay_agrno 发送 */
    public final String getAgreementNo() {
        // The value comes from the conPayProCode field, set by setConPayProCode.
        return conPayProCode;
    }

    /** 支付方式：该卡签约的产品名 */
    public final String getPayMethod() {
        // The value comes from productName, set by setProductName.
        return productName;
    }
}
