package it.cyvadex.comewithus;

/**
 * How the children of a group of the expandable lists are shown: as text, as an image loaded
 * from its URL, as one switch per category, or as one text field.
 */
public enum ExpandableType {
    /**
     * TEXT and IMAGE are used by ExpandableListAdapter, SWITCH and EDIT by
     * ExpandableListAdapterEdit.
     */
    TEXT,
    IMAGE,
    SWITCH,
    EDIT
}
