/*
 * Holds one purchasable ticket item for display: its item id plus title, description and price,
 * each set field by field. Price is kept as text, so it is shown as given rather than computed,
 * and unset fields read as null.
 */
package jp.co.draralor.japantransit.MyPage;

/**
 * 利用券(アプリ内課金アイテム)の表示データ
 */
public class TicketData {
    private String itemId;
    private String title;
    private String description;
    private String price;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
