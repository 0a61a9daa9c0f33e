/*
 * Reuses the archive slide manager and changes only two flags: studio mode reports true and
 * thumbnail use reports false.
 */
package ch.valsatra.allenium.client.organizer.module.studio.gui;

import ch.valsatra.allenium.client.organizer.module.archive.ArchiveSlideManager;

/**
 * Slide manager in studio mode, without thumbnails.
 */
public class StudioSlideManager extends ArchiveSlideManager {
  @Override
  public boolean isStudioMode() { return true; }
  @Override
  public boolean useThumbnail() { return false; }
}
