/*
 * Holds one vote contestant, with its id, name, display order, vote eligibility and an extra
 * string, on top of the image URL kept by BaseImageModel. A shared comparator sorts contestants by
 * display order, and equality depends on id, name and display order.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import java.util.Comparator;

public class Contestant extends BaseImageModel {
    public String name;
    public int id;
    public boolean eligibleForVote;
    public String extra;

    /**
     * Sorts by displayOrder in ascending order: orders 2 and 5 give a negative result, so 2 comes
     * first. The ints are boxed only so that Integer.compareTo can be used.
     */
    public static Comparator<Contestant> comparator = new Comparator<Contestant>() {
        @Override
        public int compare(Contestant contestant1, Contestant contestant2) {
            return compareDisplayOrder(contestant1.displayOrder, contestant2.displayOrder);
        }

        public final int compareDisplayOrder(final Integer displayOrder1, final Integer displayOrder2) {
            return displayOrder1.compareTo(displayOrder2);
        }
    };

    public int displayOrder;

    public Contestant(String imageURL) {
        super(imageURL);
    }

    public Contestant(int id, String name, int displayOrder, boolean eligibleForVote, String imageURL, String extra) {
        super(imageURL);
        this.id = id;
        this.name = name;
        this.eligibleForVote = eligibleForVote;
        this.displayOrder = displayOrder;
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        // Accepts Contestant and any subclass. eligibleForVote, extra and the image URL are never
        // compared, so two contestants that differ only there are equal.
        if (!Contestant.class.isAssignableFrom(object.getClass())) {
            return false;
        }

        boolean result = false;

        final Contestant otherContestant = (Contestant) object;
        if (this.id == otherContestant.id) {
            if ((this.name == null) ? (otherContestant.name == null) : this.name.equals(otherContestant.name)) {
                if (this.displayOrder == otherContestant.displayOrder) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + displayOrder;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

}
