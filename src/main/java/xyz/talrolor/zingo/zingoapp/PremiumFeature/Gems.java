/*
 * Describes one gem pack on offer as a bean with only a no-argument constructor, so every field is
 * filled through its setter or by a reflection-based mapper.
 */
package xyz.talrolor.zingo.zingoapp.PremiumFeature;

public class Gems {

    String product_id;
    /**
     * number and sr_no are boxed Long, so an absent value stays null, and unboxing it to long
     * would throw; price and discount are kept as text.
     */
    Long number;
    String price;
    Long sr_no;
    String discount;

    public Gems() {
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getSr_no() {
        return sr_no;
    }

    public void setSr_no(Long sr_no) {
        this.sr_no = sr_no;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
