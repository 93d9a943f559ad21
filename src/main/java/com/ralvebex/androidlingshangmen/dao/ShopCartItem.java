/*
 * Plain data holder for one shopping-cart row, read and written by ShopCartItemDao through its
 * getters, setters and all-fields constructor. Every field uses a boxed type so a NULL column can
 * stay null instead of becoming zero.
 */
package com.ralvebex.androidlingshangmen.dao;

/**
 * Entity mapped to table SHOP_CART_ITEM.
 */
public class ShopCartItem {

    /**
     * Row key. It is null until ShopCartItemDao.updateKeyAfterInsert sets it from the row id of an
     * insert.
     */
    private Long id;
    private String productId;
    private Long addTime;
    private Integer amount;
    private Double price;
    private String cover;
    private String name;

    public ShopCartItem() {
    }

    public ShopCartItem(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column indexes 0 to 6 that ShopCartItemDao.readEntity reads,
     * so reordering the parameters would swap values between fields.
     */
    public ShopCartItem(Long id, String productId, Long addTime, Integer amount, Double price, String cover, String name) {
        this.id = id;
        this.productId = productId;
        this.addTime = addTime;
        this.amount = amount;
        this.price = price;
        this.cover = cover;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
