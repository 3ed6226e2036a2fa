/*
 * Keeps an ordered list of rooms and merges a repeated room id into the existing entry. Every
 * method that reads or changes the list is synchronized on the page. The unsynchronized aliases
 * getRoom, getCount and both removeRoom forms only call synchronized methods, so all access shares
 * one lock. getRooms hands out a copy that callers can iterate without holding the lock.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A page of rooms of a room list, in display order, at most once per room id.
 */
public class RoomPage {
    private final List<RoomInfo> rooms = new ArrayList<>();

    public synchronized void add(RoomInfo room) {
        if (room == null) return;
        // A match is updated in place through copyFrom and keeps its position. The passed object
        // itself is not stored.
        RoomInfo old = find(room.getRoomId());
        if (old != null) {
            old.copyFrom(room);
        } else {
            rooms.add(room);
        }
    }

    public synchronized void addAll(List<RoomInfo> list) {
        if (list == null) return;
        // Each item goes through add, so two items with the same id in one list leave a single
        // entry.
        for (RoomInfo room : list) add(room);
    }

    public synchronized void clear() {
        rooms.clear();
    }

    public synchronized boolean contains(long roomId) {
        return find(roomId) != null;
    }

    public synchronized RoomInfo find(long roomId) {
        for (RoomInfo room : rooms) {
            if (room.getRoomId() == roomId) return room;
        }
        return null;
    }

    public synchronized RoomInfo get(int index) {
        // No bounds check: an index outside 0..size-1 throws from the list.
        return rooms.get(index);
    }

    public RoomInfo getRoom(int index) {
        return get(index);
    }

    public synchronized int size() {
        return rooms.size();
    }

    public int getCount() {
        return size();
    }

    /** A copy of the rooms, in order. */
    public synchronized List<RoomInfo> getRooms() {
        return new ArrayList<>(rooms);
    }

    /** The room is in this page and subscribed to. */
    public synchronized boolean isSubscribed(long roomId) {
        RoomInfo room = find(roomId);
        return room != null && room.isFavorite();
    }

    public synchronized void remove(long roomId) {
        Iterator<RoomInfo> iterator = rooms.iterator();
        while (iterator.hasNext()) {
            // Removing through the iterator drops every match without the
            // ConcurrentModificationException a for-each removal would raise.
            if (iterator.next().getRoomId() == roomId) iterator.remove();
        }
    }

    public void removeRoom(long roomId) {
        remove(roomId);
    }

    public void removeRoom(int roomId) {
        remove((long) roomId);
    }

    public synchronized void sort(Comparator<RoomInfo> comparator) {
        // Sorts in place; rooms added later are appended after the sorted entries.
        Collections.sort(rooms, comparator);
    }
}
