/*
 * Runs every PlaylistTestBase test against server version 2.1, expecting the tile to open the
 * playlist_v2_1 module and upload classes.
 */
package org.velvalio.vsmart;

/** The playlist jobs against a 2.1 server (playlist_v2_1). */
public class PlaylistTest21 extends PlaylistTestBase {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected Class<?> moduleClass() {
		return org.velvalio.vsmart.module.playlist_v2_1.PlaylistModule.class;
	}

	@Override
	protected Class<?> uploadClass() {
		return org.velvalio.vsmart.module.playlist_v2_1.PlaylistUpload.class;
	}
}
