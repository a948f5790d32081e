package sk.minotra.doubledriver;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric leaves every javax.* class to the system class loader, where android.* is not
 * Robolectric's; the host layer's javax.microedition classes use Android, so they are loaded in
 * the sandbox with the game.
 */
public class MidpTestRunner extends RobolectricTestRunner {
	public MidpTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Copies the parent's configuration into a builder, so that a subclass overriding
		// shouldAcquire can be built from it.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// Acquired classes are loaded by the sandbox's loader. All other javax classes are
				// still left as the parent decides.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}
}
