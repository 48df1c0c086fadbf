/*
 * Builds a shape outline from lines and arcs and keeps two parallel lists. PathSegments are
 * replayed into an android Path by applyTo. PathOperations draw each piece through a PathDrawer,
 * with zero-size arc operations added wherever the heading turns. The current point and heading
 * are updated after every lineTo or addArc. reset, which moveTo and the constructor also use,
 * clears both lists. buildOperation adds the final turn to endAngle and bundles a snapshot of the
 * operations into one composite drawn with a fixed parent matrix.
 */
package com.dradarex;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PathShapeBuilder {
    /**
     * Set false by reset; nothing in this class sets it true.
     */
    private boolean closed;
    /**
     * Geometry that applyTo replays into a Path, in insertion order.
     */
    private final List<PathSegment> segments;
    /**
     * Drawing steps, including the rotation arcs, that buildOperation snapshots.
     */
    private final List<PathOperation> operations;


    @Deprecated
    public float startX;

    @Deprecated
    public float startY;
    @Deprecated
    public float currentX;
    @Deprecated
    public float currentY;
    /**
     * Heading, in degrees, that buildOperation turns to at the end.
     */
    @Deprecated
    public float endAngle;
    /**
     * Heading, in degrees, after the last operation; 270 after moveTo.
     */
    @Deprecated
    public float currentAngle;

    public PathShapeBuilder() {
        this.segments = new ArrayList();
        this.operations = new ArrayList();
        // Starts at the origin with heading 270 and empty lists.
        this.moveTo(0.0F, 0.0F);
    }

    private void setStartX(float x) {
        this.startX = x;
    }

    private void setStartY(float y) {
        this.startY = y;
    }

    // Adds a zero-size arc at the current point so the turn towards toAngle is drawn; turns over 180 degrees are skipped
    private void addRotation(float toAngle) {
        if (this.getCurrentAngle() == toAngle) {
            return;
        }

        // For angles between 0 and 360 the added 360 keeps the span positive: from 270 to 0 gives
        // (0-270+360)%360 = 90, so an arc is drawn, while from 0 to 270 gives 270, which is
        // skipped and leaves the heading unchanged.
        float rotationSpan = (toAngle - this.getCurrentAngle() + (float) 360) % (float) 360;
        if (rotationSpan > (float) 180) {
            return;
        }

        // The oval collapses to the current point, so the arc marks only the turn in heading.
        ArcSegment rotationArc = new ArcSegment(this.getCurrentX(), this.getCurrentY(), this.getCurrentX(), this.getCurrentY());
        rotationArc.setStartAngle(this.getCurrentAngle());
        rotationArc.setSweepAngle(rotationSpan);
        this.operations.add(new ArcOperation(rotationArc));
        this.setCurrentAngle(toAngle);
    }

    private void addOperation(PathOperation operation, float startAngle, float endAngle) {
        // The turn is queued before the operation so the corner is drawn ahead of the piece, and
        // the heading then takes the piece's end angle.
        this.addRotation(startAngle);
        this.operations.add(operation);
        this.setCurrentAngle(endAngle);
    }

    private float getCurrentAngle() {
        return this.currentAngle;
    }

    private float getEndAngle() {
        return this.endAngle;
    }

    private void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    private void setCurrentAngle(float currentAngle) {
        this.currentAngle = currentAngle;
    }

    private void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    private void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    public void reset(float initialX, float initialY, float initialAngle, float arcSpan) {
        this.setStartX(initialX);
        this.setStartY(initialY);
        this.setCurrentX(initialX);
        this.setCurrentY(initialY);
        this.setCurrentAngle(initialAngle);
        // For example, initial angle 270 and span 180 give an end angle of (450)%360 = 90.
        this.setEndAngle((initialAngle + arcSpan) % (float) 360);
        // Any earlier shape is discarded, so moveTo starts a new shape rather than a subpath.
        this.segments.clear();
        this.operations.clear();
        this.closed = false;
    }

    public void addArc(final float left, final float top, final float right, final float bottom, final float startAngle, final float sweepAngle) {
        ArcSegment segment = new ArcSegment(left, top, right, bottom);
        segment.setStartAngle(startAngle);
        segment.setSweepAngle(sweepAngle);
        this.segments.add(segment);
        ArcOperation operation = new ArcOperation(segment);
        float endAngle = startAngle + sweepAngle;
        // A negative sweep runs the other way round, so the headings are turned by 180 degrees
        boolean flip = sweepAngle < (float) 0;
        // Example: start 0 and sweep -90 give a raw end of -90, then headings of 180 at the start
        // and (-90+180)%360 = 90 at the end.
        float realStartAngle = flip ? (startAngle + (float) 180) % (float) 360 : startAngle;
        float realEndAngle = flip ? (endAngle + (float) 180) % (float) 360 : endAngle;
        this.addOperation(operation, realStartAngle, realEndAngle);
        // The new point lies on the ellipse at the raw end angle; for the box 0,0,100,100 with
        // start 0 and sweep 90 this gives x = 50+50·cos 90° = 50 and y = 50+50·sin 90° = 100.
        this.setCurrentX((left + right) * (float) 0.5F + (right - left) / (float) 2 * (float) Math.cos(Math.toRadians((double) endAngle)));
        this.setCurrentY((top + bottom) * (float) 0.5F + (bottom - top) / (float) 2 * (float) Math.sin(Math.toRadians((double) endAngle)));
    }

    /**
     * Only segments are used here; operations are not.
     */
    public void applyTo(Matrix matrix, Path path) {
        int j = 0;

        for (int i = this.segments.size(); j < i; ++j) {
            ((PathSegment) this.segments.get(j)).applyTo(matrix, path);
        }

    }

    PathOperation buildOperation(final Matrix parentMatrix) {
        this.addRotation(this.getEndAngle());
        // After this call the heading equals endAngle whenever the turn was 180 or less, so a
        // repeat call adds no second rotation; the copy keeps later builder calls out of the
        // returned operation.
        final List<PathOperation> operationsCopy = new ArrayList(this.operations);
        return new PathOperation() {
            @Override
            public void drawWithMatrix(Matrix matrix, PathDrawer pathDrawer, int alpha, Canvas canvas) {
                for (PathOperation operation : operationsCopy) {
                    // Each inner operation receives parentMatrix, whatever matrix is passed in.
                    operation.drawWithMatrix(parentMatrix, pathDrawer, alpha, canvas);
                }

            }
        };
    }

    boolean isClosed() {
        return this.closed;
    }

    float getCurrentY() {
        return this.currentY;
    }

    float getCurrentX() {
        return this.currentX;
    }

    float getStartX() {
        return this.startX;
    }

    float getStartY() {
        return this.startY;
    }

    public void lineTo(float x, float y) {
        // The segment stores only its target; the start point is captured by LineOperation from
        // the current point.
        LineSegment segment = new LineSegment();
        segment.targetX = x;
        segment.targetY = y;
        this.segments.add(segment);
        LineOperation operation = new LineOperation(segment, this.getCurrentX(), this.getCurrentY());
        // A line's start and end headings are the same (its slope angle plus 270), so only a turn
        // before it can be added; from (0,0) to (10,10) that is 45+270 = 315.
        this.addOperation(operation, operation.getAngle() + (float) 270, operation.getAngle() + (float) 270);
        this.setCurrentX(x);
        this.setCurrentY(y);
    }

    public void moveTo(float x, float y) {
        // A span of 0 makes the end angle 270 as well.
        this.reset(x, y, (float) 270, (float) 0);
    }

    public static class ArcSegment extends PathSegment {
        @Deprecated
        public float startAngle;
        @Deprecated
        public float sweepAngle;
        @Deprecated
        public float left;
        @Deprecated
        public float top;
        @Deprecated
        public float right;
        @Deprecated
        public float bottom;
        /**
         * One rectangle shared by every ArcSegment and refilled on each applyTo.
         */
        private static final RectF tempRect = new RectF();

        public ArcSegment(float left, float top, float right, float bottom) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight(right);
            this.setBottom(bottom);
        }

        private void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        private void setTop(float top) {
            this.top = top;
        }

        private float getTop() {
            return this.top;
        }

        private float getBottom() {
            return this.bottom;
        }

        private float getLeft() {
            return this.left;
        }

        private float getRight() {
            return this.right;
        }

        private float getStartAngle() {
            return this.startAngle;
        }

        private float getSweepAngle() {
            return this.sweepAngle;
        }

        private void setLeft(float left) {
            this.left = left;
        }

        private void setBottom(float bottom) {
            this.bottom = bottom;
        }

        private void setRight(float right) {
            this.right = right;
        }

        private void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        @Override
        public void applyTo(Matrix matrix, Path pathIn) {
            // The segment's own matrix serves as storage for the inverse: the path is moved into
            // local coordinates, the arc is added, and the path is moved back. With forceMoveTo
            // false, the arc joins the previous point with a line.
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            pathIn.transform(inverse);
            tempRect.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            pathIn.arcTo(tempRect, this.getStartAngle(), this.getSweepAngle(), false);
            pathIn.transform(matrix);
        }
    }

    public static class LineSegment extends PathSegment {
        private float targetX;
        private float targetY;

        public LineSegment() {
        }

        @Override
        public void applyTo(Matrix matrix, Path pathIn) {
            // Same inverse-then-restore steps as the arc, so the target is read in the segment's
            // local coordinates.
            Matrix inverse = this.matrix;
            matrix.invert(inverse);
            pathIn.transform(inverse);
            pathIn.lineTo(this.targetX, this.targetY);
            pathIn.transform(matrix);
        }
    }

    public abstract static class PathSegment {
        /**
         * Storage matrix owned by each segment, overwritten on every applyTo.
         */
        protected final Matrix matrix = new Matrix();

        public PathSegment() {
        }

        public abstract void applyTo(Matrix matrix, Path path);
    }

    static class ArcOperation extends PathOperation {
        private final ArcSegment segment;

        public ArcOperation(ArcSegment segment) {
            this.segment = segment;
        }

        @Override
        public void drawWithMatrix(Matrix matrix, PathDrawer pathDrawer, int alpha, Canvas canvas) {
            float startAngle = this.segment.getStartAngle();
            float sweepAngle = this.segment.getSweepAngle();
            pathDrawer.drawArc(canvas, matrix, new RectF(this.segment.getLeft(), this.segment.getTop(), this.segment.getRight(), this.segment.getBottom()), alpha, startAngle, sweepAngle);
        }
    }

    static class LineOperation extends PathOperation {
        private final LineSegment segment;
        private final float startX;
        private final float startY;

        public LineOperation(LineSegment segment, float startX, float startY) {
            this.segment = segment;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void drawWithMatrix(Matrix matrix, PathDrawer pathDrawer, int alpha, Canvas canvas) {
            float vertical = this.segment.targetY - this.startY;
            float horizontal = this.segment.targetX - this.startX;
            // The line is drawn as a horizontal strip of this length, which the matrix then
            // rotates and moves into place; from (0,0) to (3,4) the length is 5.
            float hypotenuse = (float) Math.hypot((double) vertical, (double) horizontal);
            RectF bounds = new RectF(0.0F, 0.0F, hypotenuse, 0.0F);
            Matrix operationMatrix = new Matrix(matrix);
            // Pre-applied steps act on points first: they are rotated by getAngle, moved to the
            // start point, and then transformed by the incoming matrix.
            operationMatrix.preTranslate(this.startX, this.startY);
            operationMatrix.preRotate(this.getAngle());
            pathDrawer.drawLine(canvas, operationMatrix, bounds, alpha);
        }

        float getAngle() {
            float vertical = this.segment.targetY - this.startY;
            float horizontal = this.segment.targetX - this.startX;
            // The arctangent of the slope lies between -90 and 90 degrees; for (3,4) it is about
            // 53.13.
            return (float) Math.toDegrees(Math.atan((double) (vertical / horizontal)));
        }
    }

    abstract static class PathOperation {
        /**
         * One identity matrix shared by every operation and used by draw.
         */
        static final Matrix identityMatrix = new Matrix();

        PathOperation() {
        }

        public final void draw(PathDrawer pathDrawer, int alpha, Canvas canvas) {
            this.drawWithMatrix(identityMatrix, pathDrawer, alpha, canvas);
        }

        public abstract void drawWithMatrix(Matrix matrix, PathDrawer pathDrawer, int alpha, Canvas canvas);
    }
}
