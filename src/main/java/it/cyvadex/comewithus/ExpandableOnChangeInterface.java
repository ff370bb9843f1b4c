package it.cyvadex.comewithus;

/**
 * Told by ExpandableListAdapterEdit each time the text of one of its fields changes.
 */
public interface ExpandableOnChangeInterface {
    /**
     * Called once per edit of any field. It carries no value; the new text is read with getValues.
     */
    void changeValue();
}
