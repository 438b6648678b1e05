package event;

/**
 * Posted when the list of playlists changed (one added, removed, renamed or reordered).
 */
public class PlaylistEvent {
}
