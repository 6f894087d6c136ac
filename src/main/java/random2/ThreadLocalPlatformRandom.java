/*
 * Kotlin random source backed by ThreadLocalRandom; getImpl fetches the current thread's generator
 * on every call, so each calling thread gets its own.
 */
package random2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.AbstractPlatformRandom;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalPlatformRandom extends AbstractPlatformRandom {

	@Override
	public Random getImpl() {
		final ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
		Intrinsics.checkNotNullExpressionValue(threadLocalRandom, "current()");
		return threadLocalRandom;
	}
}
