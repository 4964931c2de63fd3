/*
 * Wires the communication layer into Guice. configure fills three keyed registries: numeric
 * message code to message provider factory, numeric message code to incoming handler, and
 * connection state to state factory. It also binds a map from binary sub-types to handler classes
 * and sets the scope of the connection, queue, scheduling and state machine services. Subclasses
 * extend it through the protected collect and bind methods, and other code can add entries to the
 * two code-keyed maps through the getters once configure has run. The state map entries point at
 * the provider classes in the provider package.
 */
package net.quaritor.comm.inject;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.comm.BinaryMessage;
import net.quaritor.comm.CollectDataExtHandler;
import net.quaritor.comm.CollectDataHandler;
import net.quaritor.comm.CommErrorMsg;
import net.quaritor.comm.CommGeneralReqMsg;
import net.quaritor.comm.ConnInfoMessage;
import net.quaritor.comm.ContentBlockMessage;
import net.quaritor.comm.ContentSyncMessage;
import net.quaritor.comm.DeltaPackageListMessage;
import net.quaritor.comm.DeviceConfigMessage;
import net.quaritor.comm.DeviceStatsHandler;
import net.quaritor.comm.FlushMessage;
import net.quaritor.comm.MessageHandler;
import net.quaritor.comm.MessageType2;
import net.quaritor.comm.PulseMessage;
import net.quaritor.comm.ScriptMessage;
import net.quaritor.comm.CollectedDataSender;
import net.quaritor.a.comm.CommunicationManager;
import net.quaritor.a.comm.WakeLockManager;
import net.quaritor.comm.inject.provider.ConnectedStateProvider;
import net.quaritor.comm.inject.provider.ConnectingStateProvider;
import net.quaritor.comm.inject.provider.ConnectingToEnrollmentServerProvider;
import net.quaritor.comm.inject.provider.DisconnectedStateProvider;
import net.quaritor.comm.inject.provider.EnrolledStateProvider;
import net.quaritor.comm.inject.provider.EnrollingStateProvider;
import net.quaritor.messaging.queue.ControllableMessageQueue;
import net.quaritor.messaging.queue.InactivityMonitor;
import net.quaritor.messaging.queue.MessageQueue;
import net.quaritor.messaging.queue.OutgoingMessageQueue;
import net.quaritor.messaging.queue.SynchronousMessageQueue;
import net.quaritor.comm.connection.state.MachineState;
import net.quaritor.comm.connection.state.MobiControlStateMachine;
import net.quaritor.comm.connection.state.StateBinding;
import net.quaritor.comm.connection.state.StateFactory;
import net.quaritor.comm.connection.state.StateMachine;
import net.quaritor.comm.connection.state.StateMachineEnvironment;
import net.quaritor.connection.state.DisconnectingState;
import net.quaritor.connection.state.PlainStateFactory;
import net.quaritor.connection.wire.ConnectionContext;
import net.quaritor.connection.wire.DefaultConnectionContext;
import net.quaritor.connection.wire.DefaultWireMessageDecoder;
import net.quaritor.connection.wire.SocketCreator;
import net.quaritor.connection.wire.WireMessageDecoder;
import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.a.handlers.ContentSyncHandler;
import net.quaritor.a.handlers.DeltaPackageListHandler;
import net.quaritor.a.handlers.DeviceGeneralReqHandler;
import net.quaritor.a.handlers.DeviceInfoHandler;
import net.quaritor.a.handlers.DirectoryInfoHandler;
import net.quaritor.a.handlers.ExecutorMessageHandler;
import net.quaritor.a.handlers.FileBlockHandler;
import net.quaritor.a.handlers.FileInfoHandler;
import net.quaritor.a.handlers.FileTransferHandler;
import net.quaritor.a.handlers.PassThroughHandler;
import net.quaritor.a.handlers.RemoteControlHandler;
import net.quaritor.a.handlers.SyncErrorHandler;
import net.quaritor.comm.provider.BufferedMsgProviderFactory;
import net.quaritor.comm.provider.ClassMsgProviderFactory;
import net.quaritor.comm.provider.ConfigMsgProviderFactory;
import net.quaritor.comm.provider.KeyedMsgProviderFactory;
import net.quaritor.comm.provider.MsgProviderFactory;
import net.quaritor.comm.provider.QueuedMsgProviderFactory;
import net.quaritor.comm.provider.SimpleMsgProviderFactory;
import net.quaritor.comm.provider.SingletonMsgProviderFactory;
import net.quaritor.comm.provider.TimedMsgProviderFactory;
import net.quaritor.schedule.connection.ConnectionScheduleItemParser;
import net.quaritor.schedule.connection.ConnectionScheduleManager;
import net.quaritor.schedule.connection.ScheduleSettings;
import net.quaritor.mobicontrol.CommMessageProviders;
import net.quaritor.mobicontrol.annotations.BinderModule;
import net.quaritor.mobicontrol.contentmgmt.ContentInfoHandler;
import net.quaritor.mobicontrol.enrollment.EnrollmentLifecycleListener;
import net.quaritor.mobicontrol.location.IncomingMessageHandler;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlBinding;
import net.quaritor.mobicontrol.remotecontrol.RemoteControlPocketHandlerFactory;
import net.quaritor.mobicontrol.script.CommandExecutor;
import net.quaritor.mobicontrol.script.CommandExecutorProvider;
import net.quaritor.pocket.PocketHandlerFactory;

/**
 * Declared abstract, so only subclasses are installed. The message provider and state maps are
 * created here without permitDuplicates, so Guice fails injector creation if any module adds a
 * second entry under a key already used below.
 */
public abstract class CommBindingModule extends BinderModule {

	/**
	 * Message provider factories keyed by numeric message code, handed out by getMessageProviders;
	 * it stays null until configure has run bindMessageProviders.
	 */
	private MapBinder<Integer, MsgProviderFactory> messageProviders;

	/**
	 * Incoming handlers keyed by the same numeric codes; null until bindMessageHandlers has run.
	 */
	private MapBinder<Integer, IncomingMessageHandler> messageHandlers;

	@Override
	protected void configure() {
		// The fields are private, so a subclass override of either bind method that skips super
		// leaves the matching getter returning null.
		bindMessageHandlers();
		bindMessageProviders();
		bindStateProviders();

		// Built empty, filled by the overridable collectStateMappings, then bound with toInstance,
		// so every injection receives this same HashMap object. The anonymous TypeLiteral keeps
		// the generic type that erasure would drop, so consumers must inject exactly
		// Map<MessageType2, Class<? extends MessageHandler>>.
		Map<MessageType2, Class<? extends MessageHandler>> map = new HashMap<>();
		collectStateMappings(map);
		bind(new TypeLiteral<Map<MessageType2, Class<? extends MessageHandler>>>() {
		}).toInstance(map);

		// These are singletons, so ConnectingStateProvider and
		// ConnectingToEnrollmentServerProvider receive the same SocketCreator and
		// ConnectionSettings objects.
		bind(ConnectionContext.class).to(DefaultConnectionContext.class).in(Singleton.class);
		bind(ConnectionSettings.class).in(Singleton.class);
		bind(SocketCreator.class).in(Singleton.class);

		bind(StateMachineEnvironment.class).to(MobiControlStateMachine.class).in(Singleton.class);
		bind(StateMachine.class).to(MobiControlStateMachine.class).in(Singleton.class);
		// Every state provider that takes a ControllableMessageQueue gets this one
		// OutgoingMessageQueue. MessageQueue and WireMessageDecoder have no scope set here.
		bind(ControllableMessageQueue.class).to(OutgoingMessageQueue.class).in(Singleton.class);
		bind(MessageQueue.class).to(SynchronousMessageQueue.class);
		bind(WireMessageDecoder.class).to(DefaultWireMessageDecoder.class);
		bind(InactivityMonitor.class).in(Singleton.class);
		bind(CommunicationManager.class).in(Singleton.class);

		bind(ConnectionScheduleManager.class).in(Singleton.class);
		bind(ConnectionScheduleItemParser.class).in(Singleton.class);
		bind(ScheduleSettings.class).in(Singleton.class);
		bind(WakeLockManager.class).in(Singleton.class);
		bind(EnrollmentLifecycleListener.class).in(Singleton.class);

		// Remote control sessions behind message 100.
		bind(PocketHandlerFactory.class).to(RemoteControlPocketHandlerFactory.class);
	}

	/**
	 * Script executor of remote control sessions: a new one for each session.
	 */
	@Provides
	@RemoteControlBinding
	CommandExecutor provideRemoteControlExecutor(final CommandExecutorProvider provider) {
		// The method has no scope, so Guice calls it again for each request of a
		// @RemoteControlBinding CommandExecutor. Each caller gets what that createExecutor call
		// returns.
		return provider.createExecutor();
	}

	// Handler classes for the sub-types of message 33 (BinaryMessage); subclasses may add more.
	protected void collectStateMappings(Map<MessageType2, Class<? extends MessageHandler>> map) {
		// A HashMap holds one class per sub-type. A subclass that puts a key already set here
		// replaces that class, so calling super first and then putting is the order that lets the
		// subclass entry win.
		map.put(MessageType2.BT_UNKNOWN_DATA, FlushMessage.class);
		map.put(MessageType2.BT_STATS_REQUEST, CollectedDataSender.class);
		map.put(MessageType2.BT_STATS_RECEIVED, CollectDataHandler.class);
		map.put(MessageType2.TEM_STATS_REQUEST, DeviceStatsHandler.class);
		map.put(MessageType2.TEM_STATS_RECEIVED, CollectDataExtHandler.class);
	}

	/**
	 * Callers can addBinding on the returned binder to extend the handler map, but only after
	 * configure has set it.
	 */
	public MapBinder<Integer, IncomingMessageHandler> getMessageHandlers() {
		return messageHandlers;
	}

	public MapBinder<Integer, MsgProviderFactory> getMessageProviders() {
		return messageProviders;
	}

	/**
	 * The map is annotated with StateBinding, so consumers inject Map<MachineState, StateFactory>
	 * under that annotation. Each factory builds a State from a StateMachineEnvironment, as
	 * DisconnectedStateFactory shows.
	 */
	private MapBinder<MachineState, StateFactory> bindStateProviders() {
		MapBinder<MachineState, StateFactory> mapBinder
				= MapBinder.newMapBinder(binder(), MachineState.class, StateFactory.class, StateBinding.class);
		// The Disconnected, Connecting and ConnectingToEnrollmentServer providers are @Singleton.
		// The other three have no scope annotation. All six build a new factory on each get().
		mapBinder.addBinding(MachineState.DISCONNECTED).toProvider(DisconnectedStateProvider.class);
		mapBinder.addBinding(MachineState.CONNECTING).toProvider(ConnectingStateProvider.class);
		// The state class is set inside each provider, not by the key's name. This key gets
		// ConnectingStateFactory with EnrollingState, and ENROLLING gets ConnectedStateFactory
		// with EnrolledConnectedState.
		mapBinder.addBinding(MachineState.CONNECTING_TO_ENROLLMENT_SERVER).toProvider(ConnectingToEnrollmentServerProvider.class);
		mapBinder.addBinding(MachineState.CONNECTED).toProvider(ConnectedStateProvider.class);
		mapBinder.addBinding(MachineState.ENROLLING).toProvider(EnrollingStateProvider.class);
		// This entry takes no injected dependencies, so one PlainStateFactory is made while
		// configure runs and serves as the value every time.
		mapBinder.addBinding(MachineState.DISCONNECTING).toInstance(PlainStateFactory.newFactory(DisconnectingState.class));
		mapBinder.addBinding(MachineState.ENROLLED).toProvider(EnrolledStateProvider.class);

		return mapBinder;
	}

	// Keys are the numeric message type codes.
	protected void bindMessageProviders() {
		// The CommMessageProviders annotation means the resulting Map<Integer, MsgProviderFactory>
		// must be injected under that annotation.
		messageProviders = MapBinder.newMapBinder(binder(), Integer.class, MsgProviderFactory.class,
				CommMessageProviders.class);

		// Seventeen codes are registered. toInstance entries share one ClassMsgProviderFactory
		// made now for the named message class, while to(...) entries let Guice construct the
		// factory class, so those factories can take injected dependencies.
		messageProviders.addBinding(23).toInstance(ClassMsgProviderFactory.of(DeviceConfigMessage.class));
		messageProviders.addBinding(22).to(ConfigMsgProviderFactory.class);
		messageProviders.addBinding(1).toInstance(ClassMsgProviderFactory.of(ConnInfoMessage.class));
		messageProviders.addBinding(28).toInstance(ClassMsgProviderFactory.of(ScriptMessage.class));
		messageProviders.addBinding(24).toInstance(ClassMsgProviderFactory.of(DeltaPackageListMessage.class));
		messageProviders.addBinding(34).to(KeyedMsgProviderFactory.class);
		messageProviders.addBinding(33).toInstance(ClassMsgProviderFactory.of(BinaryMessage.class));
		messageProviders.addBinding(100).to(SingletonMsgProviderFactory.class);
		messageProviders.addBinding(25).to(QueuedMsgProviderFactory.class);
		messageProviders.addBinding(30).to(BufferedMsgProviderFactory.class);
		messageProviders.addBinding(31).to(TimedMsgProviderFactory.class);
		messageProviders.addBinding(21).toInstance(ClassMsgProviderFactory.of(CommErrorMsg.class));
		messageProviders.addBinding(3).toInstance(ClassMsgProviderFactory.of(PulseMessage.class));
		messageProviders.addBinding(80).to(SimpleMsgProviderFactory.class);
		messageProviders.addBinding(81).toInstance(ClassMsgProviderFactory.of(ContentSyncMessage.class));
		messageProviders.addBinding(82).toInstance(ClassMsgProviderFactory.of(ContentBlockMessage.class));
		messageProviders.addBinding(38).toInstance(ClassMsgProviderFactory.of(CommGeneralReqMsg.class));
	}

	// Keys are the numeric message type codes.
	protected void bindMessageHandlers() {
		// The binder comes from getMessageHandlerBinder rather than being created here, so its
		// annotation and duplicate policy are decided by that method.
		messageHandlers = getMessageHandlerBinder();

		// Every provider code has a handler (23 is bound by the subclass); codes with no handler of
		// their own are acknowledged by PassThroughHandler.
		messageHandlers.addBinding(22).to(DeviceInfoHandler.class).in(Singleton.class);

		// Singleton scope attaches to each map entry, so one handler object serves every message
		// with that code for the injector's lifetime.
		messageHandlers.addBinding(28).to(ExecutorMessageHandler.class).in(Singleton.class);
		messageHandlers.addBinding(31).to(DirectoryInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(30).to(FileInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(21).to(SyncErrorHandler.class).in(Singleton.class);
		messageHandlers.addBinding(3).to(PassThroughHandler.class).in(Singleton.class);
		messageHandlers.addBinding(25).to(FileBlockHandler.class).in(Singleton.class);
		messageHandlers.addBinding(80).to(ContentInfoHandler.class).in(Singleton.class);
		messageHandlers.addBinding(81).to(ContentSyncHandler.class).in(Singleton.class);
		messageHandlers.addBinding(33).to(FileTransferHandler.class).in(Singleton.class);
		messageHandlers.addBinding(38).to(DeviceGeneralReqHandler.class).in(Singleton.class);
		messageHandlers.addBinding(24).to(DeltaPackageListHandler.class).in(Singleton.class);
		messageHandlers.addBinding(100).to(RemoteControlHandler.class).in(Singleton.class);
		messageHandlers.addBinding(1).to(PassThroughHandler.class).in(Singleton.class);
		messageHandlers.addBinding(34).to(PassThroughHandler.class).in(Singleton.class);
		messageHandlers.addBinding(82).to(net.quaritor.mobicontrol.contentmgmt.ContentBlockHandler.class).in(Singleton.class);
	}
}
