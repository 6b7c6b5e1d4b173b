/*
 * Lays out a container's children in a row or column, tiling them along one axis and aligning them
 * across the other, with optional baseline alignment of horizontal rows. buildData caches each
 * child's minimum, preferred and maximum sizes as parallel tiled and aligned arrays, groups the
 * tiled ones into BloxSection objects and folds the aligned ones into one cross-axis requirement.
 * The size queries add the insets to these cached totals, and layoutContainer turns the same data
 * into offsets and spans and then calls setBounds on each child. Adding or removing a child, or
 * changing the orientation, clears the cache. Each instance is bound to the single container it
 * was built with.
 */
package com.obroria.tools.ui.blox;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.beans.ConstructorProperties;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Timer;

public class BloxLayout implements LayoutManager2 {
    /**
     * Axis codes as in BoxLayout; LINE_AXIS and PAGE_AXIS are resolved against the container's
     * ComponentOrientation in interpretAxes, and any other value leaves the direction fields
     * unchanged.
     */
    public static final int X_AXIS    = 0, Y_AXIS    = 1,
                            LINE_AXIS = 2, PAGE_AXIS = 3;
    protected Container     target;
    /**
     * Kept so that interpretAxes can resolve the direction again whenever the orientation changes
     * or the data is rebuilt.
     */
    protected int           creationAxis;
    /**
     * True if the layout is proceeding in horizontal direction, and false if it
     * is vertical.  This field is the axis that the components are tiled along
     * (in contrast to the alignment (perpendicular) axis).
     */
    protected boolean       tiledHorizontal;
    /**
     * True for left-to-right (or top-to-bottom depending on {@link #tiledHorizontal})
     * and false for right-to-left/bottom-to-top.
     */
    protected boolean       leftToRight;
    /**
     * The two static defaults are shared by every instance and are read afresh on each pass:
     * crossSizeFull in srCalculateAlignedPositions, alignBaselines in computeAlignedReq.
     */
    private static boolean  defaultCrossSizeFull = false;
    private static boolean  defaultAlignBaselines = true;

    /**
     * Null means the cache is stale and buildData must rebuild it; entries are indexed like
     * target's children, including invisible ones.
     */
    LayoutReq[]             rawTiledData = null;
    /**
     * Parallel to rawTiledData, so index i describes the same child on the cross axis.
     */
    LayoutReq[]             rawAlignedData;
    protected BloxSection.List
                            sections     = null;
    protected LayoutReq     alignedReq;
    /**
     * Both extent getters only work after buildData has run, because sections stays null until
     * then.
     */
    protected BloxReq       xExtent() {
                                return tiledHorizontal ? sections.getReq() : alignedReq; }
    protected BloxReq       yExtent() {
                                return tiledHorizontal ? alignedReq : sections.getReq(); }
    private float           alignX = 0.5f, alignY = 0.5f;    // align 0:left/top 1:right/bottom
    /**
     * Ascent plus descent of the baseline-aligned children, set by computeAlignedReq.
     */
    protected int           blHeight;                    // height of the baseline-aligned components
    protected double        blAlignment = 0.5;               // vertical alignment 0:top 1:bottom
    protected PrintStream   dbg         = null;
    /**
     * A one-shot timer that is restarted after each layout, so a burst of layouts prints the debug
     * output only once, 200 ms after the last one.
     */
    private   Timer         dbgTimer    = null;
    ArrayList<Blox.Note>
                            prelayoutNotes
                                        = new ArrayList<>();

    /**
     * Any call that passes a container other than the one given to the constructor fails with an
     * AWTError.
     */
    void checkContainer(Container target) {
        if (target != this.target)
            throw new AWTError("BoxLayout can't be shared"); }

    @ConstructorProperties({"target","axis"})
    public BloxLayout(Container target, int axis) {
        setTarget(target);
        creationAxis = axis;
        interpretAxes(); }

    @ConstructorProperties({"target","leftToRight","horizontal"})
    BloxLayout(Container target, boolean LR, boolean HOR) {
        setTarget(target);
        leftToRight     = LR;
        tiledHorizontal = HOR;
        creationAxis    = tiledHorizontal ? X_AXIS : Y_AXIS; }

    /**
     * For example, LINE_AXIS with a horizontal right-to-left orientation tiles horizontally from
     * the right, while PAGE_AXIS with that same orientation tiles vertically from the top.
     */
    private void interpretAxes() {
        ComponentOrientation orient = target.getComponentOrientation();
        switch (creationAxis) {
        case X_AXIS:
            this.leftToRight = true;
            this.tiledHorizontal = true;
            break;
        case Y_AXIS:
            this.leftToRight = true;
            this.tiledHorizontal = false;
            break;
        case LINE_AXIS:
            this.leftToRight        = orient.isHorizontal()
                                        ? orient.isLeftToRight() : true;
            this.tiledHorizontal    = orient.isHorizontal();
            break;
        case PAGE_AXIS:
            this.leftToRight        = orient.isHorizontal()
                                        ? true : orient.isLeftToRight();
            this.tiledHorizontal    = !orient.isHorizontal();
            break;
        default:
            break; }
        return; }

    /**
     * Only drops the cache; the data is rebuilt lazily by the next size query or layout.
     */
    @Override
    public synchronized void invalidateLayout(Container target) {
        checkContainer(target);
        rawTiledData = null; }
    @Override
    public void addLayoutComponent(String name, Component comp) {
        // The component's parent must be the target, otherwise checkContainer throws.
        invalidateLayout(comp.getParent()); }
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        invalidateLayout(comp.getParent()); }
    @Override
    public void removeLayoutComponent(Component comp) {
        invalidateLayout(comp.getParent()); }

    public Container getTarget() {
        return target; }

    private void setTarget(Container target) {
        this.target = target;
        // An orientation change clears the cache and resolves the axes again, so a LINE_AXIS or
        // PAGE_AXIS layout follows the new direction.
        this.target.addPropertyChangeListener("componentOrientation",
                e -> {invalidateLayout(this.target); interpretAxes();}); }

    public void addLayoutNote(Blox.Note note) {
        prelayoutNotes.add(note); }
    public void removeLayoutNote(Blox.Note note) {
        prelayoutNotes.remove(note); }

    /**
     * Sums are done in double and clamped to Integer.MAX_VALUE before the cast; an unbounded
     * maximum of 2147483647 plus 4 pixels of insets would otherwise wrap negative.
     */
    protected Dimension addInsets(double width, double height) {
        Insets insets = target.getInsets();
        width   += insets.left + insets.right;
        height  += insets.top  + insets.bottom;
        return new Dimension((int)Math.min(width, 0x7FFF_FFFFL),
                             (int)Math.min(height, 0x7FFF_FFFFL)); }

    @Override
    public synchronized Dimension preferredLayoutSize(Container target) {
        checkContainer(target);
        buildData();
        Dimension dim = addInsets(xExtent().preferred,
                                  yExtent().preferred);
        return dim; }

    @Override
    public synchronized Dimension minimumLayoutSize(Container target) {
        checkContainer(target);
        buildData();
        return addInsets(xExtent().minimum,
                         yExtent().minimum); }

    @Override
    public synchronized Dimension maximumLayoutSize(Container target) {
        checkContainer(target);
        buildData();
        return addInsets(xExtent().maximum,
                         yExtent().maximum); }

    public void setAlignmentX(float alignX) {
        this.alignX = Math.max(0, Math.min(1, alignX)); }
    public void setAlignmentY(float alignY) {
        this.alignY = Math.max(0, Math.min(1, alignY)); }

    /**
     * Along the tiled axis the layout reports centred (0.5); only the cross-axis alignment comes
     * from alignX or alignY, which the setters clamp to 0..1.
     */
    @Override
    public synchronized float getLayoutAlignmentX(Container target) {
        checkContainer(target);
        return tiledHorizontal ? 0.5f
                               : alignX; }
    @Override
    public synchronized float getLayoutAlignmentY(Container target) {
        checkContainer(target);
        return tiledHorizontal ? alignY
                               : 0.5f; }

    public boolean isDefaultCrossSizeFull() {
        return defaultCrossSizeFull; }
    public static void setDefaultCrossSizeFull(boolean crossSizeFull) {
        defaultCrossSizeFull = crossSizeFull; }
    public boolean isDefaultAlignBaselines() {
        return defaultAlignBaselines; }
    public static void setDefaultAlignBaselines(boolean alignBaselines) {
        defaultAlignBaselines = alignBaselines; }

    /// Interface for containers

    /* getLayoutAlignmentX lets you align this bag as a component in
     * its *container* -- i.e. question asked by the container. */

    public int getBaseline(int height) {
        // A baseline exists only for horizontal tiling with at least one baseline-aligned child.
        // It moves by that group's alignment share of the extra height: with baseline 12, blHeight
        // 20, height 30 and blAlignment 0.5, the result is 12 + 10 × 0.5 = 17.
        buildData();
        if (!tiledHorizontal || alignedReq.baseline < 0)
            return -1;
        else if (alignedReq.baseline == -1)
            return -1;
        else
            return (int)(alignedReq.baseline
                         + (height - blHeight) * blAlignment); }

    public void setDebugPrintStream(PrintStream printStream) {
        // Setting null drops the timer; otherwise one timer is created the first time and kept.
        dbg = printStream;
        if (printStream == null)
            dbgTimer = null;
        else if (dbgTimer == null) {
            dbgTimer = new Timer(200, e -> outputDebugInfo());
            dbgTimer.setRepeats(false); } }

    protected PrintStream getDebugPrintStream() {
        return dbg; }

    @Override
    public void layoutContainer(Container target) {
        // The size is read and the notes' layoutPrep is run before the cache is locked and built,
        // so the notes can act before the requirements are gathered.
        checkContainer(target);
        Dimension alloc = target.getSize();
        for (Blox.Note N : prelayoutNotes)
            N.layoutPrep();
        synchronized (this) {
            buildData();
            Insets insets = target.getInsets();
            // From here on, alloc is the inner area; every offset below is relative to the inner
            // top-left corner.
            alloc.width     -= insets.left + insets.right;
            alloc.height    -= insets.top  + insets.bottom;
            int allocTiled = tiledHorizontal ? alloc.width      : alloc.height;
            int allocAligned=tiledHorizontal ? alloc.height     : alloc.width;
            // The sections get their share of the tiled space first, because
            // srCalculateTiledPositions reads each section's offset and span.
            sections.planAllocations(allocTiled);
                // Internal sections
                for (BloxSection sect : sections)
                    srCalculateTiledPositions(sect);
                // Cross axis
                srCalculateAlignedPositions(rawAlignedData, allocAligned,
                                            tiledHorizontal ? true : leftToRight);
            // Maps the tiled and aligned results back onto x and y, then shifts by the insets and
            // clamps before narrowing to int.
            int LIM = rawTiledData.length;
            for (int i = 0; i < LIM; i++) {
                Component comp = rawTiledData[i].comp;
                long bLX,bLY,bLW,bLH;
                if (tiledHorizontal) {
                    bLX = rawTiledData [i].offset;
                    bLY = rawAlignedData[i].offset;
                    bLW = rawTiledData [i].span;
                    bLH = rawAlignedData[i].span;
                } else {
                    bLX = rawAlignedData[i].offset;
                    bLY = rawTiledData [i].offset;
                    bLW = rawAlignedData[i].span;
                    bLH = rawTiledData [i].span; }

                long X = insets.left + bLX;
                long Y = insets.top  + bLY;
                X = Math.min(X, 0x7FFF_FFFFL);
                Y = Math.min(Y, 0x7FFF_FFFFL);
                comp.setBounds((int)X, (int)Y, (int)bLW, (int)bLH); } }
        if (dbgTimer != null)
            dbgTimer.restart(); }

    /* ============================= BUILD INITIAL DATA ========================= */

    void buildData() {
        // A cached result is reused until invalidateLayout clears rawTiledData.
        if (rawTiledData != null)
            return;

        // Invisible children still get zero-size entries, so array indexes stay equal to component
        // indexes.
        rawTiledData  = new LayoutReq[target.getComponentCount()];
        rawAlignedData= new LayoutReq[target.getComponentCount()];

        // Resolved again here so that each rebuild uses the container's current orientation.
        interpretAxes();
        int destX = -1;
        for (Component comp : target.getComponents()) {
            destX++;
            if (!comp.isVisible()) {
                rawTiledData [destX] = new LayoutReq(comp, 0, 0, 0);
                rawAlignedData[destX] = new LayoutReq(comp, 0, 0, 0);
                continue; }
            LayoutReq rX = new LayoutReq(), rY = new LayoutReq();
            // Fills both axes and links them through orthogon; computeAlignedReq later needs the
            // tiled size of the same child.
            LayoutReq.rawReqs(comp, rX, rY);
            // Glue is flagged on both axes: expandedTiling gives it the extra tiled space, and the
            // section totals carry the flag that makes a Blox parent stretch this child.
            if (comp instanceof Blox.GlueNote)
                rY.hasGlue       = rX.hasGlue = true;
            rawTiledData [destX] = tiledHorizontal ? rX : rY;
            rawAlignedData[destX] = tiledHorizontal ? rY : rX; }
        sections    = new BloxSection.List(rawTiledData);
        alignedReq  = computeAlignedReq(rawAlignedData); }


    /* ============================= DEBUG OUTPUT  ============================= */

    private static int printCnt = 0;

    public void outputDebugInfo() {
        if (dbg == null) return;
        // printCnt is static, so the column key is printed on every fifth call across all
        // instances.
        if (printCnt++%5 == 0) {
            dbg.println("Key: CLASS-CNT; (INDICES); WxH@X,Y; <MIN,PREF,MAX> /align PREF* means glue");
            dbg.println("Blox/Section\tComponent\tTiled req\tAligned req\tBlox/Sect alloc\tComp alloc"); }
        dbg.println(BloxReq.objectName(target)+" is "+(leftToRight?"left-to-right":"right-to-left")
                   +"/"+(tiledHorizontal?"horizontal":"vertical")+"\t baseline ht:"+blHeight
                   +"\tbaseline align:"+blAlignment);
        dbg.println("    "+BloxReq.objectName(target)+" ("+BloxReq.treeAddress(target)+") \t\t"
                    +sections.getReq()+"\t"+alignedReq
                    +"\t"+BloxReq.componentLoc(target));
        for (BloxSection sect : sections) {
            sect.debug(dbg, rawAlignedData); } }


    /* ============================= DATA STRUCTS ============================= */

    protected static class LayoutReq extends BloxReq {
        double alignment;
        /**
         * -1 means the child is not baseline-aligned; srCalculateAlignedPositions tests for a
         * value of at least 0.
         */
        protected int   baseline = -1;
        int offset, span;             // allocation
        protected LayoutReq(Component comp, int min, int pref, int max) {
            super(comp, min, pref, max); }
        protected LayoutReq() {}
    }

    /**
     * Lets the tiling loops run right-to-left without copying the list.
     */
    static<T> Iterable<T> bidi(List<T> list, boolean forward) {
        if (forward)
            return list;
        else
            return new ReverseReader<T>(list); }

    /**
     * iterator() resets the cursor to the end, so each for-each starts fresh, but the object is
     * its own iterator, so two iterations at once share one cursor.
     */
    public static class ReverseReader<T> implements Iterator<T>, Iterable<T> {
        List<T>         baseList;
        ListIterator<T> liter;
        public ReverseReader(List<T> list) {
            baseList = list; }
        @Override
        public Iterator<T> iterator() {
            liter = baseList.listIterator(baseList.size());
            return this; }
        @Override
        public boolean hasNext() {
            return liter.hasPrevious(); }
        @Override
        public T next() {
            return liter.previous(); }
        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove elements"); }
    }


    /* ============================= DO PLANNING ============================= */

    LayoutReq computeAlignedReq(LayoutReq[] raw) {
        // The cross-axis requirement is the largest min, pref and max of all the children.
        // Baseline children add ascent and descent: with baselines 10 and 16 and heights 14 and
        // 20, the ascent is 16, the descent is max(4, 4) = 4 and blHeight is 20.
        int bagAscent=0, bagDescent=0;
        LayoutReq result = new LayoutReq();
        boolean alignBaselines = defaultAlignBaselines;
        double cumAlignment = 0;
        int nBaselined = 0;
        for (LayoutReq req : raw) {
            result.maximize(req.minimum, req.preferred, req.maximum);
            Component comp = req.comp;
            req.alignment = tiledHorizontal ? comp.getAlignmentY()
                                            : comp.getAlignmentX();
            // A BaseAlignNote switches baseline alignment on or off for the children after it in
            // component order; the note itself is never baselined.
            if (comp instanceof Blox.BaseAlignNote)
                alignBaselines = ((Blox.BaseAlignNote)comp).isAlignBaselines();
            else if (tiledHorizontal && alignBaselines && req.preferred != 0
                            && req.orthogon != null) {
                // The baseline is asked for at the child's preferred width and height; invisible
                // children are skipped because their preferred size is 0.
                req.baseline = comp.getBaseline((int)req.orthogon.preferred, (int)req.preferred);
                if (req.baseline >= 0) {
                    bagAscent   = Math.max(bagAscent,  req.baseline);
                    bagDescent  = Math.max(bagDescent, (int)req.preferred - req.baseline);
                    cumAlignment += req.alignment;
                    nBaselined  ++; } } }
        if (nBaselined > 0) {
            result.baseline = bagAscent;
            blHeight        = bagAscent+bagDescent;
            blAlignment     = cumAlignment / nBaselined;
            // Makes sure the cross axis is at least tall enough to hold the combined ascent and
            // descent.
            result.maximize(0, blHeight, blHeight); }
        if (dbg != null)
            result.checkSizeOrder(dbg, "computeAlignedMaxima");
        return result; }

    /**
     * Fills offset and span for each child on the cross axis, with CrossSizeFull children changing
     * the fill default for the children after them.
     */
    void srCalculateAlignedPositions(LayoutReq[] raw, int allocated, boolean leftToRight) {
        boolean crossSizeFull = defaultCrossSizeFull;
        for (LayoutReq req : raw) {
            if (req.comp instanceof Blox.CrossSizeFull)
                crossSizeFull = ((Blox.CrossSizeFull)req.comp).isCrossFull();
            else if (req.baseline >= 0) {
                // Baseline children line up on the group baseline, and the group moves by its
                // share of the extra space. With allocated 30, blHeight 20 and blAlignment 0.5,
                // bagOffset is 5; with group baseline 16 and own baseline 10, the offset is 6 + 5
                // = 11, and the span is at most 30 − 11 = 19 but never below the minimum.
                int reqOffset = alignedReq.baseline - req.baseline,
                    bagOffset = (int)(Math.max(0, allocated - blHeight) * blAlignment);
                req.offset = reqOffset + bagOffset;
                req.span   = (int)Math.max(req.minimum, Math.min(req.preferred,
                                                                 allocated-req.offset)); }
            else {
                double alignment = req.baseline >= 0 ? blAlignment : req.alignment;
                // Mirrors the alignment so that 0 stays on the leading edge in right-to-left
                // order.
                if (!leftToRight)
                    alignment = 1 - alignment;
                boolean full = crossSizeFull;
                if (!full && req.comp instanceof Blox) {
                    // This assumes a Blox child uses a BloxLayout. Its sections are built when it is
                    // first sized; a hidden child may never have been.
                    BloxLayout bl = (BloxLayout)((Blox)req.comp).getLayout();
                    BloxSection.List ls = bl.sections;
                    // A Blox child containing glue fills the cross axis
                    full = ls != null && ls.mSums.hasGlue; }
                // A full child asks for unbounded space and is then cut down to the allocation; in
                // both cases the span never drops below the minimum.
                double span = full ? 0x7FFF_FFFFL : req.preferred;
                span = Math.max((int)req.minimum, Math.min(span,  allocated));
                // The leftover space is split by alignment: allocated 100, span 40 and alignment
                // 0.25 give offset 15.
                req.offset = (int)(alignment*Math.max(0, allocated-span));
                req.span   = (int)span; } } }

    void srCalculateTiledPositions(BloxSection sect) {
        // Expands when the section's span covers the requested or the preferred total; otherwise
        // it shrinks toward the minima.
        if (sect.span >= sect.sizeInfo.requested || sect.span >= sect.sizeInfo.preferred)
            expandedTiling(sect);
        else
            compressedTiling(sect); }

    void compressedTiling(BloxSection sect) {
        // Each child gives up space in proportion to its pref − min. With requested 100, minimum
        // 60 and span 80: denom 40, totalPlay 20, factor 0.5, so a child with pref 50 and min 30
        // gets 50 − 10 = 40. When denom is 0, no child shrinks.
        double                 denom    = sect.sizeInfo.requested - sect.sizeInfo.minimum,
                               totalPlay= Math.min(sect.sizeInfo.requested-sect.span, denom),
                                             factor   = denom ==0 ? 0 : totalPlay/denom;
        int nextOffset = sect.offset;
        for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {
            LayoutReq r = (LayoutReq)breq;
            r.offset = nextOffset;
            double play = factor * (r.preferred - r.minimum);
            r.span      = (int)(r.preferred - play);
            // Offsets build up child by child and are clamped so the running sum cannot overflow
            // an int.
            nextOffset  = (int)Math.min((long)nextOffset + r.span, 0x7FFF_FFFFL);
            } }
        
    void expandedTiling(BloxSection sect) {
        BloxReq sectInfo= sect.sizeInfo;
        // The extra space is measured only up to the section maximum, so a span larger than that
        // maximum is left unused.
        double totalPlay = Math.min(sect.span, sectInfo.maximum) - sectInfo.preferred,
               nextOffset= sect.offset;
        if (sect.sizeInfo.hasGlue) {
            int nGlue = 0;
            for (BloxReq r : sect.tiledData)
                if (((LayoutReq)r).hasGlue)
                    nGlue++;
            for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {     // expand
                LayoutReq r = (LayoutReq)breq;
                r.offset = (int)nextOffset;
                if (r.hasGlue) {
                    // Don't throw away the total play even if this constituent stays full;
                    // allow every piece of glue to take up the whole remaining play.
                    r.span = (int)Math.min(r.maximum, totalPlay/nGlue);
                    totalPlay   -= r.span;
                    nGlue--; }
                else
                    r.span = (int)r.preferred;
                nextOffset += r.span;
                } }
        else {
            double playBigger   = sectInfo.maximum - sectInfo.preferred,
                   factor       = playBigger==0 ? 0 : totalPlay/playBigger;
            for (BloxReq breq : bidi(sect.tiledData, leftToRight)) {     // expand
                LayoutReq r = (LayoutReq)breq;
                r.offset = (int)nextOffset;
                int excess = (int)(factor * (r.maximum - r.preferred));
                r.span = (int)Math.min((long)r.preferred + excess, r.maximum);
                nextOffset += r.span; } }
        }
}
