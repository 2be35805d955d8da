package org.velvalio.vsmart;

import org.velvalio.vsmart.module.socialstream_v2_1.Emotion;
import org.velvalio.vsmart.module.socialstream_v2_1.SocialStreamModule;
import org.velvalio.vsmart.module.socialstream_v2_1.Stickers;

/** J20: the social stream on a 2.1 server (socialstream_v2_1, SocialStreamSocketHandler); the tests are in SocialStreamTestBoth. */
public class SocialStreamTest21 extends SocialStreamTestBoth {

	@Override
	protected String serverVersion() {
		return "2.1";
	}

	@Override
	protected Class<?> streamModule() {
		return SocialStreamModule.class;
	}

	@Override
	protected Class<?> emotionClass() {
		return Emotion.class;
	}

	@Override
	protected Class<?> stickerClass() {
		return Stickers.Sticker.class;
	}

	@Override
	protected boolean countsLive() {
		return false;
	}
}
