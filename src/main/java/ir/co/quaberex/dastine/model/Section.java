/*
 * One row of data for GenericRecyclerAdapter: a SectionType that picks the view, a data object,
 * and an optional extra object passed to the view on bind. The constructor is package-private, so
 * code outside this package goes through the static CertItem factories, which set the type to
 * CertItem. The collection form builds one section per certificate in iteration order, all sharing
 * one extra object.
 */
package ir.co.quaberex.dastine.model;

import java.util.ArrayList;
import java.util.Collection;

import prirobex.X509Certificate2;

public class Section {
    SectionType type;
    Object data;
    Object extraObject;

    Section(SectionType type, Object data, Object extraObject) {
        this.type = type;
        this.data = data;
        this.extraObject = extraObject;
    }

    public Object getData() {
        return data;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public SectionType getType() {
        return type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setExtraObject(Object extraObject) {
        this.extraObject = extraObject;
    }

    public void setType(SectionType type) {
        this.type = type;
    }


    public static Section CertItem(X509Certificate2 data) {
        return CertItem(data, null);
    }

    public static Section CertItem(X509Certificate2 data, Object extraObject) {
        return new Section(SectionType.CertItem, data, extraObject);
    }

    public static ArrayList<Section> CertItem(Collection<X509Certificate2> data) {
        return CertItem(data, null);
    }

    /**
     * An empty collection gives an empty list, and a null collection throws NullPointerException
     * at the loop.
     */
    public static ArrayList<Section> CertItem(Collection<X509Certificate2> data, Object extraObject) {
        ArrayList<Section> sections = new ArrayList<>();
        for (X509Certificate2 item : data) {
            sections.add(new Section(SectionType.CertItem, item, extraObject));
        }
        return sections;
    }
}
