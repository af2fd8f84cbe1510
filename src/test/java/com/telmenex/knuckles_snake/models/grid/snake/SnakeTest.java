package com.telmenex.knuckles_snake.models.grid.snake;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SnakeTest {
    /** Head at (4,8), neck and tail in a line behind it, each offset by (dc, dr); shapes cleared. */
    private static Snake line(int dc, int dr) {
        Snake s = new Snake();
        for (int i = 0; i < 3; i++) {
            Segment g = s.segments.get(i);
            g.column = 4 + i * dc;
            g.row = 8 + i * dr;
            g.shape = 0;
        }
        return s;
    }

    private static void assertCell(Snake s, int index, int column, int row) {
        assertEquals("column of " + index, column, s.segments.get(index).column);
        assertEquals("row of " + index, row, s.segments.get(index).row);
    }

    @Test
    public void moveStepsTheHeadAndTheBodyFollows() {
        int[][] step = {{0, -1}, {-1, 0}, {0, 1}, {1, 0}}; // directions 0..3
        for (int d = 0; d < 4; d++) {
            Snake s = line(-step[d][0], -step[d][1]);
            s.direction = d;
            s.move();
            assertCell(s, 0, 4 + step[d][0], 8 + step[d][1]);
            assertCell(s, 1, 4, 8);
            assertCell(s, 2, 4 - step[d][0], 8 - step[d][1]);
        }
    }

    @Test
    public void moveGivesTheOldHeadCellItsShapeFromTheNeckAndShapesTheTail() {
        // direction, neck offset (dc, dr), shape of the cell the head leaves
        int[][] cases = {
                {0, 0, 1, 2}, {0, 1, 0, 3}, {0, -1, 0, 6},
                {1, 1, 0, 1}, {1, 0, 1, 5}, {1, 0, -1, 6},
                {2, 0, -1, 2}, {2, 1, 0, 4}, {2, -1, 0, 5},
                {3, -1, 0, 1}, {3, 0, 1, 4}, {3, 0, -1, 3}};
        for (int[] c : cases) {
            Snake s = line(c[1], c[2]);
            s.direction = c[0];
            s.move();
            String label = "direction " + c[0] + ", neck at (" + c[1] + "," + c[2] + ")";
            assertEquals(label, c[3], s.segments.get(1).shape);
            // the tail now sits on the neck's old cell, offset (dc, dr) from the segment before it
            int tail = c[2] == 1 ? 9 : c[2] == -1 ? 10 : c[1] == 1 ? 7 : 8;
            assertEquals(label + ", tail", tail, s.segments.get(2).shape);
        }
    }

    @Test
    public void turnsWrapWithinZeroToThree() {
        Snake s = new Snake();
        int[] right = {3, 2, 1, 0};
        for (int expected : right) {
            s.turnRight();
            assertEquals(expected, s.direction);
        }
        int[] left = {1, 2, 3, 0};
        for (int expected : left) {
            s.turnLeft();
            assertEquals(expected, s.direction);
        }
    }

    @Test
    public void grownTailSeparatesOnTheNextMove() {
        Snake s = new Snake();
        s.grow();
        assertEquals(4, s.segments.size());
        assertCell(s, 3, 4, 10);
        s.move();
        assertCell(s, 0, 4, 7);
        assertCell(s, 1, 4, 8);
        assertCell(s, 2, 4, 9);
        assertCell(s, 3, 4, 10);
        assertEquals(9, s.segments.get(3).shape);
    }
}
