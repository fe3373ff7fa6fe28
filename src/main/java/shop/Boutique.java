package shop;

/**
 * A merchant offering a service paid by bill code, as the boutique list returns it (read with
 * Gson, so the fields carry the JSON names): boutiqueId, title, name, description, idmarchand
 * (the merchant's number), isActive, categoryId, price and count (the texts shown on its
 * card) and image (a base64 picture).
 */
public class Boutique {
    private String boutiqueId;
    private String title;
    private String name;
    private String description;
    private String idmarchand;
    private String isActive;
    private String categoryId;
    private String price;
    private String count;
    private String image;

    public String getBoutiqueId() {
        return boutiqueId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIdmarchand() {
        return idmarchand;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public String getImage() {
        return image;
    }
}
