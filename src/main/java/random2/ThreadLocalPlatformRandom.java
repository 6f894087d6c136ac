package random2;

import runtime.Intrinsics;

import random.PlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalPlatformRandom extends PlatformRandom {

	@Override
	public Random getRandom() {
		// The instance belongs to the calling thread, so it is fetched on every call rather than
		// stored.
		final ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
		Intrinsics.e(threadLocalRandom, "current()");
		return threadLocalRandom;
	}
}
