/*
 * Holds one artist's name, a path the adapter passes to the album picture lookup, and a song count
 * that starts at zero and only grows.
 */
package com.r.rplayer.artist;

public class ArtistInfo {

  private String name;
  private String path;
  private int count;

  public void incrementCount() {
    count++;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public int getCount() {
    return count;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
