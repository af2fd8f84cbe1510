/*
 * Keeps the snake as a list of segments, head first, with a direction from 0 to 3 that turnLeft
 * and turnRight rotate. move works in three steps. It recomputes the head's shape from the neck's
 * position and the direction. It then shifts each segment into the cell of the one ahead and sets
 * the tail's shape from its new neighbour. Finally it steps the head one cell. grow stacks a copy
 * on the tail, which separates on the next move.
 */
package com.telmenex.knuckles_snake.models.grid.snake;

import java.util.ArrayList;

public class Snake {
    public ArrayList<Segment> segments;
    public int direction = 0;
    //direction values: 0 - row decreases, 1 - column decreases, 2 - row increases, 3 - column increases

    public Snake() {
        segments = new ArrayList<Segment>();
        // The snake starts vertical at column 4, rows 8 to 10. The head is at row 8, so direction
        // 0 moves away from the body.
        segments.add(new Segment(4, 8, 2));
        segments.add(new Segment(4, 9, 2));
        segments.add(new Segment(4, 10, 9));
    }

    public void turnLeft() {
        // The direction wraps, so 3 becomes 0.
        direction++;
        if (direction>3) {direction=0;}
    }

    public void turnRight() {
        // The direction wraps, so 0 becomes 3.
        direction--;
        if (direction<0) {direction=3;}
    }

    public void grow() {
        Segment last = segments.get(segments.size() - 1);
        // On the next move the old tail steps forward while this copy keeps the old tail cell,
        // lengthening the snake by one.
        segments.add(new Segment(last.column, last.row, last.shape));
    }

    public void move() {
        int size = segments.size();
        // move needs at least two segments, and the tail step needs three because it reads
        // get(s-2).
        Segment head = segments.get(0), neck = segments.get(1);

        // The shape is set before anything moves, so segment 1 copies it at the head's old cell.
        // For example, in case 0 with the neck at row+1 the shape becomes 2, and with the neck to
        // either side it becomes 3 or 6. Other layouts keep the old shape.
        switch (direction) {
            case 0:
                if (neck.row == head.row) {
                    if (neck.column == head.column + 1) {
                        head.shape = 3;
                    } else if (neck.column == head.column - 1) {
                        head.shape = 6;
                    }
                } else if (neck.row == head.row + 1 && neck.column == head.column) {
                    head.shape = 2;
                }
                break;
            case 1:
                if (neck.column == head.column) {
                    if (neck.row == head.row + 1) {
                        head.shape = 5;
                    } else if (neck.row == head.row - 1) {
                        head.shape = 6;
                    }
                } else if (neck.column == head.column + 1 && neck.row == head.row) {
                    head.shape = 1;
                }
                break;
            case 2:
                if (neck.row == head.row) {
                    if (neck.column == head.column + 1) {
                        head.shape = 4;
                    } else if (neck.column == head.column - 1) {
                        head.shape = 5;
                    }
                } else if (neck.row == head.row - 1 && neck.column == head.column) {
                    head.shape = 2;
                }
                break;
            case 3:
                if (neck.column == head.column) {
                    if (neck.row == head.row + 1) {
                        head.shape = 4;
                    } else if (neck.row == head.row - 1) {
                        head.shape = 3;
                    }
                } else if (neck.column == head.column - 1 && neck.row == head.row) {
                    head.shape = 1;
                }
                break;
            default:
                // Any direction outside 0 to 3 gets shape 2 here, and the head does not move
                // below.
                head.shape = 2;
                break;
        }

        Segment before, after; int shape;
        // The loop walks from the tail toward the head so each segment copies the old cell of the
        // one ahead before that cell is overwritten.
        for (int s = size-1; s>0; s--) {
            before = segments.get(s-1);
            after = segments.get(s);
            after.column = before.column;
            after.row = before.row;
            after.shape = before.shape;

            if (s==size-1) {
                 // before and neck still hold old cells here, which after the shift are the tail's
                 // cell and its neighbour's cell. For the starting snake, before (4,9) against
                 // neck (4,8) gives row 9 > 8, so the shape is 9.
                 neck = segments.get(s-2);
                if (before.column == neck.column) {
                    if (before.row < neck.row) {
                        shape = 10;
                    } else if (before.row > neck.row) {
                        shape = 9;
                    } else {
                        // If the two cells coincide, as after grow, the copied shape is kept.
                        continue;
                    }
                } else if (before.row == neck.row) {
                    if (before.column < neck.column) {
                        shape = 8;
                    } else if (before.column > neck.column) {
                        shape = 7;
                    } else {
                        continue;
                    }
                } else {continue;}
                after.shape = shape;
            }
        }

        // The head moves last, so segment 1 has already taken its old cell.
        switch (direction) {
            case 0:
                head.row -= 1; break;
            case 1:
                head.column -= 1; break;
            case 2:
                head.row += 1; break;
            case 3:
                head.column += 1; break;
            default: break;
        }
    }
}
