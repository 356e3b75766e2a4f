/**
 * Finds a route on the world map's tile grid with A* search and returns it as an array of nodes
 * from start to target. findPath seeds a 1-based binary min-heap (openList, slot 0 unused) ordered
 * by f. It then repeatedly moves the cheapest node into closedList and expands its four orthogonal
 * neighbours through updateNode, isUnvisited and addOpenNode. These helpers read and change the
 * instance's openList, closedList and target fields, so they only work during a findPath call,
 * which nulls the lists at its end. Each node is an int array {x, y, g, h, parent index in
 * closedList, f}.
 */
final class AStarPathFinder {

    private static int iterations;                // 总迭代次数
    private int startX;                // 当前起始点 X 坐标
    private int startY;                // 当前起始点 Y 坐标
    private int targetX;                // 目标点 X 坐标
    private int targetY;                // 目标点 Y 坐标
    private int[][] openList;                // 开放列表
    private int[][] closedList;                // 关闭列表
    private int[][] path;                // 当前路径
    boolean found;
    private AnimatedSprite walker;

    public AStarPathFinder(AnimatedSprite walker) {
        this.walker = walker;
        found = true;
    }

    /**
     * Returns the route's nodes, start first and target last, each being the same array held in
     * closedList. It returns an empty array when the heap runs out first, or when a walker other
     * than the player reaches 1000 iterations without closing the target.
     */
    public final int[][] findPath(int startX, int startY, int targetX, int targetY) {
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        path = new int[0][];
        // Index 0 is an empty placeholder, so the heap children of slot i sit at 2i and 2i+1. The
        // start node has g 0, which the walk-back below uses to recognise it.
        openList = new int[2][];
        // The target fields are stored before this call because heuristic reads them.
        int h = heuristic(this.startX, this.startY);
        openList[0] = new int[0];
        openList[1] = new int[]{this.startX, this.startY, 0, h, 0, h};
        closedList = new int[0][];
        iterations = 0;
        while (openList.length > 1) {
            iterations++;
            // Pop: append a slot to closedList and move the heap root there, then move the last
            // heap entry to the root, drop the last slot and sift the new root down.
            closedList = resizeArray(closedList, closedList.length, 1);
            closedList[closedList.length - 1] = openList[1];
            int last = openList.length - 1;
            openList[1] = openList[last];
            openList = resizeArray(openList, last, -1);
            int heapLast = openList.length - 1;
            int parent = 1;
            while (2 * parent <= heapLast) {
                int left = parent << 1;
                int right = 2 * parent + 1;
                // Picks the child with the lower f. When right is past the end only left exists,
                // and on equal f the right child is chosen.
                int smaller = right > heapLast || openList[left][5] < openList[right][5] ? left : right;
                if (openList[parent][5] <= openList[smaller][5]) {
                    break;
                }
                int[] tmp = openList[parent];
                openList[parent] = openList[smaller];
                openList[smaller] = tmp;
                parent = smaller;
            }
            // This is the node just closed; its index in closedList is what its neighbours store
            // as their parent.
            int index = closedList.length - 1;
            if (closedList[index][0] != targetX || closedList[index][1] != targetY) {
                if (walker != PlayerCharacter.getInstance() && iterations >= 1000) {
                    break;
                }
                int x = closedList[index][0];
                int y = closedList[index][1];
                int upX = x;
                int upY = y - 1;
                // For each in-bounds walkable neighbour, updateNode runs first: for a tile already
                // in the heap it may lower the cost and then returns false, so the tile is not
                // added twice. isUnvisited then keeps closed tiles out.
                if (upY >= 0 && isWalkable(upX, upY) && updateNode(upX, upY, index) && isUnvisited(upX, upY)) {
                    addOpenNode(upX, upY, index);
                }
                int downX = x;
                int downY = y + 1;
                // The map limits are the row and column counts multiplied by zoomLevel, so x and y
                // are counted in zoomed tile units.
                if (downY < (WorldMap.getInstance().totalRows * WorldMap.zoomLevel)
                        && isWalkable(downX, downY) && updateNode(downX, downY, index) && isUnvisited(downX, downY)) {
                    addOpenNode(downX, downY, index);
                }
                int leftX = x - 1;
                int leftY = y;
                if (leftX >= 0 && isWalkable(leftX, leftY) && updateNode(leftX, leftY, index) && isUnvisited(leftX, leftY)) {
                    addOpenNode(leftX, leftY, index);
                }
                int rightX = x + 1;
                int rightY = y;
                if (rightX < (WorldMap.getInstance().totalColumns * WorldMap.zoomLevel)
                        && isWalkable(rightX, rightY) && updateNode(rightX, rightY, index) && isUnvisited(rightX, rightY)) {
                    addOpenNode(rightX, rightY, index);
                }
            } else {
                // Walks back from the target: each step opens a slot at the front and fills it
                // with the parent of the current first node. It stops at the start node, the only
                // node with g 0, since every move adds at least 10.
                path = resizeArray(path, 0, 1);
                path[path.length - 1] = closedList[closedList.length - 1];
                while (path[0][2] != 0) {
                    path = resizeArray(path, 0, 1);
                    path[0] = closedList[path[1][4]];
                }
                this.startX = targetX;
                this.startY = targetY;
                break;
            }
        }
        // no path (the open list ran out, or the iteration limit): the caller places the actor at the target; never the player
        found = path.length != 0 || walker == PlayerCharacter.getInstance();
        openList = null;
        closedList = null;
        return path;
    }


    /**
     * Returns false when the tile is already in the heap, after lowering its g, parent and f and
     * sifting it up if the route through closedList[index] is cheaper; returns true when the tile
     * is not in the heap. Example: an open node with g 40, reached from a parent with g 20, drops
     * to g 30.
     */
    private boolean updateNode(int x, int y, int index) {
        for (int k = openList.length - 1; k > 0; k--) {
            if (openList[k][0] == x && openList[k][1] == y) {
                int cost = movementCost(x, y, index);
                if (cost < openList[k][2]) {
                    openList[k][2] = cost;
                    openList[k][4] = index;
                    openList[k][5] = openList[k][2] + openList[k][3];
                    for (int m = k; m > 1; ) {
                        int parent = m >> 1;
                        if (openList[m][5] >= openList[parent][5]) {
                            break;
                        }
                        int[] tmp = openList[m];
                        openList[m] = openList[parent];
                        openList[parent] = tmp;
                        m = parent;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Scans linearly from the newest entry and returns false once the tile is found closed.
     */
    private boolean isUnvisited(int x, int y) {
        for (int k = closedList.length - 1; k >= 0; k--) {
            if (closedList[k][0] == x && closedList[k][1] == y) {
                return false;
            }
        }
        return true;
    }

    /**
     * isPassable takes the row before the column, hence y is passed before x. Any exception from
     * the lookup makes the tile count as walkable.
     */
    private static boolean isWalkable(int tileX, int tileY) {
        try {
            return WorldMap.getInstance().isPassable((short) tileY, (short) tileX);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Appends the node at the end of the heap and sifts it up while its f is below its parent's;
     * on equal f it stays below the parent.
     */
    private void addOpenNode(int x, int y, int index) {
        openList = resizeArray(openList, openList.length, 1);
        int cost = movementCost(x, y, index);
        int h = heuristic(x, y);
        openList[openList.length - 1] = new int[]{x, y, cost, h, index, cost + h};
        for (int i = openList.length - 1; i > 1; ) {
            int parent = i >> 1;
            if (openList[i][5] >= openList[parent][5]) {
                break;
            }
            int[] tmp = openList[i];
            openList[i] = openList[parent];
            openList[parent] = tmp;
            i = parent;
        }
    }

    /**
     * Adds 14 to the parent's g when both coordinates differ from the parent's, otherwise 10.
     */
    private int movementCost(int x, int y, int index) {
        int parentX = closedList[index][0];
        int parentY = closedList[index][1];
        int parentCost = closedList[index][2];
        if (parentX - x != 0 && parentY - y != 0) {
            return parentCost + 14;
        }
        return parentCost + 10;
    }

    /**
     * Uses Manhattan distance scaled by 10 to match a straight step: from (2,3) to a target at
     * (5,1) this gives 3*10 + 2*10 = 50.
     */
    private int heuristic(int x, int y) {
        return Math.abs(targetX - x) * 10 + Math.abs(targetY - y) * 10;
    }

    /**
     * Returns a new array resized by delta at position start. A positive delta opens empty slots
     * before the element at start, and a negative delta removes -delta elements from start.
     * Example: length 5, start 2, delta -1 gives length 4 holding old[0], old[1], old[3], old[4].
     * Start 0 with delta 1 shifts everything up by one and leaves slot 0 null.
     */
    public static final int[][] resizeArray(int[][] oldArray, int start, int delta) {
        int oldLen = oldArray.length;
        int[][] newArray = new int[oldLen + delta][];
        System.arraycopy(oldArray, 0, newArray, 0, start);
        if (delta > 0) {
            System.arraycopy(oldArray, start, newArray, start + delta, oldLen - start);
        } else {
            System.arraycopy(oldArray, start - delta, newArray, start, oldLen + delta - start);
        }
        return newArray;
    }

}
