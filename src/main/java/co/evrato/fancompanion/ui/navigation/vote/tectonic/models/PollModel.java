/*
 * Holds one poll answer or question as an id, main and sub text, a display order and the image URL
 * kept by BaseImageModel, with a comparator that orders instances by display order.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.models;

import androidx.annotation.Nullable;

import java.util.Comparator;

public class PollModel extends BaseImageModel {
    public int id;
    public String text;
    public String subText;
    public int displayOrder;

    /**
     * Sorts by getDisplayOrder in ascending order. PollsParser uses it to sort both parsed
     * questions and parsed answers, and ties keep their input order because Collections.sort is
     * stable.
     */
    public static Comparator<PollModel> comparator = new Comparator<PollModel> () {

        public int compare(PollModel PollModel1, PollModel PollModel2) {
            return compareDisplayOrder(PollModel1.getDisplayOrder(), PollModel2.getDisplayOrder());
        }

        public final int compareDisplayOrder(final Integer displayOrder1, final Integer displayOrder2) {
            return displayOrder1.compareTo(displayOrder2);
        }
    };

    public PollModel(int id, String text, String subText, String imageURL, int displayOrder) {
        super(imageURL);
        this.id = id;
        this.text = text;
        this.subText = subText;
        this.displayOrder = displayOrder;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    @Nullable
    public int getId() {
        return id;
    }

    public String getSubText() {
        return subText;
    }

    public String getText() {
        return text;
    }
}
