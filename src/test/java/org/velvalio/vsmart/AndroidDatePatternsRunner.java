package org.velvalio.vsmart;

import java.util.Locale;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runs the app on the host JDK's java.text, whose SimpleDateFormat rejects the pattern letter 'c'
 * (the stand-alone day of the week) that Android's accepts. Under this runner the Test Guru classes build an
 * AndroidSimpleDateFormat instead, which reads 'c' as the JDK's 'E', as a device would show it.
 */
public class AndroidDatePatternsRunner extends RobolectricTestRunner {

	public AndroidDatePatternsRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("org.velvalio.vsmart.module.testguru_v2_1")
				.addInstrumentedPackage("org.velvalio.vsmart.module.testguru_v2_5")
				.addClassNameTranslation("java.text.SimpleDateFormat", AndroidSimpleDateFormat.class.getName())
				.build();
	}

	public static class AndroidSimpleDateFormat extends java.text.SimpleDateFormat {

		public AndroidSimpleDateFormat(String pattern) {
			this(pattern, Locale.getDefault());
		}

		public AndroidSimpleDateFormat(String pattern, Locale locale) {
			super(jdkPattern(pattern), locale);
		}

		/** 'c' outside quoted text becomes 'E'. */
		static String jdkPattern(String pattern) {
			StringBuilder out = new StringBuilder();
			boolean quoted = false;
			for (char ch : pattern.toCharArray()) {
				if (ch == '\'') quoted = !quoted;
				out.append(!quoted && ch == 'c' ? 'E' : ch);
			}
			return out.toString();
		}
	}
}
