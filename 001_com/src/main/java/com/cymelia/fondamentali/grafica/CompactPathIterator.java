package com.cymelia.fondamentali.grafica;

import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;

/**
 * A {@link PathIterator} implementation that walks the segments of another
 * path in reverse order.
 *
 *
 */
public class CompactPathIterator implements PathIterator {

    /**
     * Coordinates of all segments, already reversed, packed with no gaps; each segment uses only
     * as many slots as its type needs.
     */
    private final double[] coords;
    private final int[] segmentTypes;
    /**
     * Offset in coords of the current segment's first coordinate; advanced by next() according to
     * the segment type.
     */
    private int coordIndex;
    private int typeIndex;
    private final int windingRule;

    /**
     * Kept only as a reference; this iterator never calls into it.
     */
    final GeometryUtils owner;

    /**
     * Constructs a new {@link CompactPathIterator}, copying the contents of
     * a {@link PathIterator} in reverse order.
     *
     * @param owner The {@link GeometryUtils} that owns this object.
     * @param pi The {@link PathIterator} from which the contents should be
     * copied.
     */
    public CompactPathIterator(GeometryUtils owner, PathIterator pi) {
        // Keeps the source path's winding rule, which reversing the segments leaves unchanged.
        this(owner, pi, pi.getWindingRule());
    }

    /**
     * The maximum number of coordinates of a single path segment.
     */
    private final static int COORDS_PER_SEGMENT = 6;

    /**
     * Constructs a new {@link CompactPathIterator}, copying the contents of
     * a {@link PathIterator} in reverse order.
     *
     * @param owner The {@link GeometryUtils} that owns this object.
     * @param pi The {@link PathIterator} from which the contents should be
     * copied.
     * @param rule The winding rule to use.
     */
    public CompactPathIterator(GeometryUtils owner, PathIterator pi, int rule) {
        this.owner = owner;

        coordIndex = 0;
        typeIndex = 0;

        this.windingRule = rule;

        // Growable buffers: doubled whenever full, so copying a path of n segments costs amortised
        // O(n).
        double[] tmpCoords = new double[16];
        int last = 0;

        int[] tmpTypes = new int[8];
        int tlast = 0;

        // Only the first segment is checked, so a path must start with a moveto but may hold later
        // ones.
        boolean first = true;

        double[] c = new double[COORDS_PER_SEGMENT];
        int type;
        while (!pi.isDone()) {
            // Grown before the write below, so tlast always indexes a free slot.
            if (tlast == tmpTypes.length) {
                int[] nt = new int[2 * tlast];
                System.arraycopy(tmpTypes, 0, nt, 0, tlast);
                tmpTypes = nt;
            }

            type = pi.currentSegment(c);

            tmpTypes[tlast++] = type;

            if (first) {
                if (type != SEG_MOVETO) {
                    throw new IllegalPathStateException("missing initial moveto in path definition");
                } else {
                    first = false;
                }
            }

            // SEG_CLOSE and unknown types carry no coordinates, so ncoords stays 0 and only the
            // type is kept.
            int ncoords = 0;

            switch (type) {
                case SEG_MOVETO:
                case SEG_LINETO:
                    ncoords = 2;
                    break;
                case SEG_QUADTO:
                    ncoords = 4;
                    break;
                case SEG_CUBICTO:
                    ncoords = 6;
                    break;
            }

            if (ncoords > 0) {
                // A single doubling is enough: the buffer holds at least 16 values and one segment
                // adds at most 6.
                if (last + ncoords > tmpCoords.length) {
                    double[] nc = new double[2 * tmpCoords.length];
                    System.arraycopy(tmpCoords, 0, nc, 0, tmpCoords.length);
                    tmpCoords = nc;
                }

                for (int i = 0; i < ncoords; ++i) {
                    tmpCoords[last++] = c[i];
                }
            }

            pi.next();
        }

        // store the points in reverse order
        coords = new double[last];
        // Reverses whole points, not single values, so x stays before y; with last = 6, point 0
        // becomes source values 4 and 5.
        for (int i = last / 2 - 1; i >= 0; --i) {
            coords[2 * i] = tmpCoords[(last - (2 * i) - 2)];
            coords[(2 * i) + 1] = tmpCoords[(last - (2 * i) - 1)];
        }

        // store the segment types in reverse order, moving each close to the end of its subpath
        segmentTypes = new int[tlast];
        int towrite = 0;
        boolean needclose = false;
        if (tlast > 0) {
            // The last point of the source becomes the start, so the reversed path always opens
            // with a moveto.
            segmentTypes[towrite++] = SEG_MOVETO;
            // Stops before index 0, the source's initial moveto, whose point is already the last
            // one stored.
            for (int j = tlast - 1; j > 0; --j) {
                switch (tmpTypes[j]) {
                    case PathIterator.SEG_CLOSE:
                        // A close read while walking backwards belongs to the subpath that starts
                        // at the next moveto found, so it is held until then.
                        needclose = true;
                        break;
                    case PathIterator.SEG_MOVETO:
                        if (needclose) {
                            // The close is written before the moveto so it ends the reversed
                            // subpath that precedes that moveto.
                            segmentTypes[towrite++] = SEG_CLOSE;
                            needclose = false;
                        }

                        segmentTypes[towrite++] = PathIterator.SEG_MOVETO;
                        break;
                    default:
                        segmentTypes[towrite++] = tmpTypes[j];
                }
            }

            // A close pending after the loop belongs to the first source subpath, which now comes
            // last.
            if (needclose) {
                segmentTypes[towrite] = PathIterator.SEG_CLOSE;
            }
        }
    }

    @Override
    public int getWindingRule() {
        return windingRule;
    }

    /**
     * Must give the same counts as the switch in the constructor, or coordIndex loses step with
     * the packed coords.
     */
    private final int pointCountFor(int type) {
        int ncoords = 0;

        switch (type) {
            case SEG_MOVETO:
            case SEG_LINETO:
                ncoords = 2;
                break;
            case SEG_QUADTO:
                ncoords = 4;
                break;
            case SEG_CUBICTO:
                ncoords = 6;
                break;
        }

        return ncoords;
    }

    @Override
    public void next() {
        // Throws ArrayIndexOutOfBoundsException if called once isDone() is true.
        int type = segmentTypes[typeIndex];
        int n = pointCountFor(type);

        coordIndex += n;
        ++typeIndex;
    }

    @Override
    public boolean isDone() {
        return typeIndex >= segmentTypes.length;
    }

    @Override
    public int currentSegment(double[] c) {
        // The array c must hold at least 6 values for a cubic segment.
        int type = segmentTypes[typeIndex];
        int ncoords = pointCountFor(type);

        if (ncoords > 0) {
            System.arraycopy(coords, coordIndex, c, 0, ncoords);
        }

        return type;
    }

    @Override
    public int currentSegment(float[] c) {
        int type = segmentTypes[typeIndex];
        int ncoords = pointCountFor(type);

        if (ncoords > 0) {
            for (int i = 0; i < ncoords; ++i) {
                c[i] = (float)coords[coordIndex + i];
            }
        }

        return type;
    }
}
