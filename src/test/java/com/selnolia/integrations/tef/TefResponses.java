package com.selnolia.integrations.tef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * A TefListener that keeps what it receives, for the TEF tests.
 */
public class TefResponses implements TefListener {

	private final List<TefResponse> received = new CopyOnWriteArrayList<>();

	@Override
	public void onMessage(TefResponse message) {
		received.add(message);
	}

	/**
	 * The first response of the type, waiting for it up to 30 seconds; fails when none comes.
	 */
	public TefResponse await(TefResponse.Type type) throws InterruptedException {
		return await(r -> r.getType() == type);
	}

	public TefResponse await(Predicate<TefResponse> match) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (TefResponse r : received) {
				if (match.test(r)) {
					return r;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no such TEF response; received " + received);
	}

	public boolean has(TefResponse.Type type) {
		return received.stream().anyMatch(r -> r.getType() == type);
	}

	public boolean hasMessage(String text) {
		return received.stream().anyMatch(r -> text.equals(r.getMessage()));
	}
}
