/*
 * Models a votable contestant. Equality and the hash code both use only id, displayOrder and name,
 * so the image URL, extra text and the vote and out flags do not affect how contestants compare.
 */
package co.evrato.fancompanion.model;

/**
 * Model of slot element for vote.
 */

public class Contestant {

    public int id;
    public int displayOrder;
    public String name;
    public String extra;
    public boolean eligibleForVote;
    public boolean out;
    private String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // isAssignableFrom lets instances of Contestant subclasses pass this check and be compared
        // field by field.
        if (!Contestant.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        Contestant slot = (Contestant) o;
        return id == slot.id
                && (name == null ? slot.name == null : name.equals(slot.name))
                && displayOrder == slot.displayOrder;
    }

    @Override
    public int hashCode() {
        // Example: id 2, displayOrder 1 and a null name give 31*2+1 = 63, then 31*63+0 = 1953.
        int result = id;
        result = 31 * result + displayOrder;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }
}
