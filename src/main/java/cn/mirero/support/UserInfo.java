/*
 * Keeps the logged-in user's profile and bank cards in a process-wide singleton. parseLoginData
 * fills it from a login reply whose "userInfo" and "cardInfos" entries are JSON text nested as
 * strings. It selects the first card as the current one, and setCard can change that choice later.
 * The login type is not read from the reply and is stored separately through setLoginType. clear
 * drops the shared instance.
 */
package cn.mirero.support;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo {

    private static UserInfo userBean;
    private String userNo;
    private String realName;
    private String mobileNo;
    private String realNameLevel;
    private String loginNameType;
    /**
     * The currently selected card. After parsing it is the first entry of cards, and it stays
     * unchanged when the parsed list is empty.
     */
    public BankCard card;
    public ArrayList<BankCard> cards;

    private UserInfo() {

    }

    public static UserInfo getInstance() {
        if (userBean == null) {
            userBean = new UserInfo();
        }
        return userBean;
    }

    /**
     * Nulls the shared reference and this object's card fields, while the profile strings stay on
     * the old object; the next getInstance returns a fresh one.
     */
    public final void clear() {
        userBean = null;
        cards = null;
        card = null;
    }

    /**
     * Returns false when the argument is null or either nested text is not valid JSON, and a
     * missing "userInfo" gives an empty string that new JSONObject rejects. The profile fields are
     * written before the cards are parsed, so a card failure leaves the new profile alongside the
     * old card list.
     */
    public final boolean parseLoginData(JSONObject jsonDataObject) {
        if (jsonDataObject == null) {
            return false;
        }
        String userInfo = jsonDataObject.optString("userInfo");
        try {
            JSONObject userObj = new JSONObject(userInfo);
            mobileNo = userObj.optString("mobileNo");
            realName = userObj.optString("realName");
            realNameLevel = userObj.optString("realNameLevel");
            userNo = userObj.optString("userNo");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        String cardInfos = jsonDataObject.optString("cardInfos");

        if (cardInfos != null) {
            try {
                JSONArray cardArray = new JSONArray(cardInfos);
                // Each successful parse replaces any earlier list with a fresh one, so repeated
                // logins do not accumulate cards.
                cards = new ArrayList<BankCard>();
                for (int i = 0; i < cardArray.length(); i++) {
                    BankCard bean = new BankCard();
                    JSONObject object = (JSONObject) cardArray.get(i);
                    bean.setBankCardNo(object.optString("bankCardNo"));
                    bean.setBankName(object.optString("bankName"));
                    bean.setCardTypeCode(object.optString("cardTypeCode"));
                    bean.setConPayProCode(object.optString("conPayProCode"));
                    bean.setCustomerNo(object.optString("customerNo"));
                    bean.setIfDefault(object.optString("IfDefault"));
                    bean.setProductName(object.optString("ProductName"));
                    bean.setProtocolNo(object.optString("protocolNo"));
                    bean.setStatus(object.optString("status"));
                    bean.setSysNo(object.optString("sysNo"));
                    cards.add(bean);
                }
                if (cards.size() > 0) {
                    card = cards.get(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private String getUserNo() {
        return userNo;
    }

    private String getRealName() {
        return realName;
    }

    public final String getMobilePhoneNo() {
        return mobileNo;
    }

    private String getRealNameLevel() {
        return realNameLevel;
    }

    public final BankCard getCard() {
        return card;
    }

    public final void setCard(BankCard card) {
        this.card = card;
    }

    public final ArrayList<BankCard> getCards() {
        return cards;
    }

    public final String getLoginType() {
        return loginNameType;
    }

    public final void setLoginType(String loginType) {
        loginNameType = loginType;
    }
}
