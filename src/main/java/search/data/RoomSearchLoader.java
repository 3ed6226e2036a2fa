package search.data;

public class RoomSearchLoader {
}
