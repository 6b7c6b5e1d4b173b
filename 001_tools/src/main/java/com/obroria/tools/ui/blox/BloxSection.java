package com.obroria.tools.ui.blox;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A run of a BloxLayout's components along its tiled axis, with the sizes they add up to and the
 * span the layout allots to them. Nothing marks where one section would end and the next begin,
 * so a layout's components all stand in one section.
 */
public class BloxSection {
    /** The sums of the members' requirements; requested is the sum of their preferred sizes. */
    public static class SizeInfo extends BloxReq {
        double requested = 0; }

    int         offset, span;             // allocation along the tiled axis
    SizeInfo    sizeInfo = new SizeInfo();
    /** The members, the very requests that the layout reads its allocations back from. */
    java.util.List<BloxReq> tiledData;

    BloxSection(java.util.List<BloxReq> members) {
        tiledData = members;
        for (BloxReq r : members) {
            sizeInfo.plus(r);
            sizeInfo.requested += r.preferred; } }

    /** Prints the section's row, then a row per member under outputDebugInfo's header. */
    void debug(PrintStream dbg, BloxLayout.LayoutReq[] aligned) {
        dbg.println("    section\t\t" + sizeInfo + "\t\t" + span + "@" + offset);
        for (BloxReq r : tiledData) {
            BloxLayout.LayoutReq a = (BloxLayout.LayoutReq) BloxReq.findForComponent(r.comp, aligned);
            dbg.println("\t" + BloxReq.compID(r.comp) + "\t" + r + "\t" + a + "/" + a.alignment
                        + "\t" + ((BloxLayout.LayoutReq) r).span + "@" + ((BloxLayout.LayoutReq) r).offset
                        + "\t" + BloxReq.componentLoc(r.comp)); } }

    /** The sections of one layout, in order. */
    public static class List implements Iterable<BloxSection> {
        final java.util.List<BloxSection> sections = new ArrayList<>();
        /** The sums over all sections; hasGlue tells whether any member is glue. */
        final BloxReq mSums = new BloxReq();

        /** @param rawTiledData one request per component, invisible ones included, in order */
        List(BloxLayout.LayoutReq[] rawTiledData) {
            BloxSection sect = new BloxSection(new ArrayList<BloxReq>(Arrays.asList(rawTiledData)));
            sections.add(sect);
            mSums.plus(sect.sizeInfo); }

        /** @return the requirement of the whole tiled axis */
        BloxReq getReq() {
            return mSums; }

        /** Gives each section its span and offset, end to end from 0. */
        void planAllocations(int alloc) {
            int next = 0;
            for (BloxSection sect : sections) {
                sect.offset = next;
                sect.span   = alloc - next;     // the one section takes the whole allocation
                next       += sect.span; } }

        @Override
        public Iterator<BloxSection> iterator() {
            return sections.iterator(); }
    }
}
