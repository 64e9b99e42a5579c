/*
 * Injects a CacheManager and an EventQueueManager into the fields of an OldEventPlumber. attach
 * must run first, because it looks up each binding by its class-name key through the Linker.
 * getDependencies then reports both as member-injection dependencies, and injectMembers copies
 * their current instances into the target.
 */
package me.welretor.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.service.CacheManager;

/**
 * A binding for {@link OldEventPlumber}'s members.
 */
public final class OldEventPlumber$$InjectAdapter extends Binding<OldEventPlumber>
		implements MembersInjector<OldEventPlumber> {
	private Binding<CacheManager> mCacheManager;
	private Binding<EventQueueManager> mEventQueueManager;

	public OldEventPlumber$$InjectAdapter() {
		// Only a members key is given, with no provide key. The binding is not a singleton, and
		// OldEventPlumber is named as the class that requires it.
		super(null, "members/me.welretor.util.OldEventPlumber",
				false, OldEventPlumber.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		mCacheManager = (Binding<CacheManager>) linker.requestBinding("me.welretor.cache.service.CacheManager",
                OldEventPlumber.class, getClass().getClassLoader());
		mEventQueueManager = (Binding<EventQueueManager>) linker.requestBinding(
				"me.welretor.api.network.EventQueueManager",
                OldEventPlumber.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
			Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mCacheManager);
		injectMembersBindings.add(mEventQueueManager);
	}

	@Override
	public void injectMembers(OldEventPlumber object) {
		object.mCacheManager = mCacheManager.get();
		object.mEventQueueManager = mEventQueueManager.get();
	}
}
