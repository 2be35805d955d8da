/*
 * Runs every PlaylistTestBase test against server version 2.5, expecting the tile to open the
 * playlist_v2_5 module and upload classes.
 */
package org.velvalio.vsmart;

/** The playlist jobs against a 2.5 server (playlist_v2_5). */
public class PlaylistTest25 extends PlaylistTestBase {

	@Override
	protected String serverVersion() {
		return "2.5";
	}

	@Override
	protected Class<?> moduleClass() {
		return org.velvalio.vsmart.module.playlist_v2_5.PlaylistModule.class;
	}

	@Override
	protected Class<?> uploadClass() {
		return org.velvalio.vsmart.module.playlist_v2_5.PlaylistUpload.class;
	}
}
