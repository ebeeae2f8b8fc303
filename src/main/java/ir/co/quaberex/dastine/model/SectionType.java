package ir.co.quaberex.dastine.model;

/**
 * Row kinds of GenericRecyclerAdapter; the value is the RecyclerView view type.
 */
public enum SectionType {
    CertItem(0);

    private final int value;

    SectionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type with the given view type value, or null when none has it.
     */
    public static SectionType fromValue(int value) {
        for (SectionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
