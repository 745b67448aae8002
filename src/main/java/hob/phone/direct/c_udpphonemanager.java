package hob.phone.direct;

import hob.phone.common.c_phoneexception;
import hob.phone.common.c_resourcemanager;
import hob.phone.common.ci_task;
import hob.phone.common.configuration.ci_lineconfiguration;
import hob.phone.common.protocol.ci_line;
import hob.phone.common.protocol.ci_settingsconfig;
import hob.phone.core.c_noprotocolsexception;
import hob.phone.core.c_runtimeexception;
import hob.phone.core.c_unsupportedprotocolexception;
import hob.phone.core.ca_phonemanager;
import hob.phone.direct.configuration.c_localconfigurationhandler;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Class for managing directly connected UDP phones.
 */
public final class c_udpphonemanager extends ca_phonemanager {

	/**
	 * Constructor method for instantiating the LMR, configuration and listener.
	 */
	public c_udpphonemanager() {
		super(new c_localconfigurationhandler(), 5);
	}

	@Override
	public void init_configuration() {
		init_addressbook();
		//  No need to check for configuration and other stuff updates.
		//  Configuration will be loaded during initialization.
	}

	@Override
	public void init_phone() throws c_phoneexception {
		//  Initialize the access lines.
		initialize_lines();
	}

	@Override
	public void save(final ci_lineconfiguration ds_line_configuration) {
		// Runs as a registered task; both dialogs use invokeAndWait, which blocks until the user
		// answers and throws if called on the Swing event thread itself.
		register(new ci_task() {
			@Override
			public void run() {
				//  Obtain the according line.
				final ci_line<ci_settingsconfig> ds_line = c_udpphonemanager.this.find_line_by_id(ds_line_configuration.get_lineid());
				//  A check for the need to write passwords to the local configuration file.
				final boolean[] bor_write = new boolean[1];
				try {
					try {
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								int im_result = JOptionPane.showConfirmDialog(get_gui().get_component(),
										c_resourcemanager.get("hob.phone.core.resource.base", "warning_data_stored_locally"),
									c_resourcemanager.get("hob.phone.core.resource.base", "security_warning"),
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
								// Only YES (0) allows writing; NO or closing the dialog (-1)
								// leaves the flag false.
								bor_write[0] = im_result == 0;
							}
						});
					} catch (InterruptedException e) {
						throw new c_phoneexception(e);
					} catch (InvocationTargetException e) {
						throw new c_phoneexception(e);
					}
					//  Since some of the parameters are being changed, a restart of the line is required.
					if (ds_line.is_registered())
						//  Unregister the line.
						ds_line.unregister();
					//  Save the configuration information using the corresponding handler.
					get_configuration_handler().save(ds_line_configuration, bor_write[0]);
					//  Create a new line according to the configuration information..
					//  Obtain the protocol stack in coherence with the account protocol.
					ci_line<ci_settingsconfig> dsl_line;
					try {
						// The replacement line keeps the old index and is built from the
						// configuration saved just above.
						dsl_line = get_protocolfactory().get(ds_line.get_configuration().get_protocolid()).create_line(ds_line.get_index(),
							ds_line.get_configuration());
					} catch (c_unsupportedprotocolexception e) {
						// An unsupported protocol ends the task quietly; the configuration is
						// already saved, and a line that was registered stays unregistered.
						return;
					} catch (c_noprotocolsexception e) {
						throw new c_runtimeexception(c_resourcemanager.get("hob.phone.core.resource.base", "no_protocolsexception"));
					}
					//  Reset the line according to the configuration changes.
					((ca_phonemanager.c_wrapped_line) ds_line).set_line(dsl_line);
					//  Initialize the account. It is needed after changing at the configuration of an active account.
					ds_line.init();
					// Order matters: swap the wrapped line, init it, attach the listener, mark the
					// change, then autoregister, so registration happens on the reinitialized
					// line.
					ds_line.add(get_linelistener());
					//  Change the semaphore CHANGEDCONFIGURATION for the account..
					ds_line.changedconf();
					//  Verify the accounts for registering.
					ca_phonemanager.autoregister(ds_line);
				} catch (final c_phoneexception e) {
					//  Report the failure to the user.
					try {
						// If the error dialog cannot be shown, show_info gets the same message as
						// a fallback.
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								JOptionPane.showMessageDialog(get_gui().get_component(),
										c_resourcemanager.get("hob.phone.core.resource.base", "could_not_store_configuration",
											e.getLocalizedMessage()),
									c_resourcemanager.get("hob.phone.core.resource.base", "error"), JOptionPane.ERROR_MESSAGE);
							}
						});
					} catch (InterruptedException e1) {
						show_info(c_resourcemanager.get("hob.phone.core.resource.base", "could_not_store_configuration",
								e.getLocalizedMessage()),
							c_resourcemanager.get("hob.phone.core.resource.base", "error"));
					} catch (InvocationTargetException e1) {
						show_info(c_resourcemanager.get("hob.phone.core.resource.base", "could_not_store_configuration",
								e.getLocalizedMessage()),
							c_resourcemanager.get("hob.phone.core.resource.base", "error"));
					}
				}
			}

		});
	}

	@Override
	protected void shutdown_local() {

	}

	/**
	 * The base start must run before the lines are autoregistered.
	 */
	@Override
	protected void start() {
		//  Start the LMR.
		super.start();
		//  Register all available lines.
		autoregister();
	}

	/**
	 * Restart the phone application.
	 */
	@Override
	public void m_restartphone() {
		ds_gui.m_restart();
	}

}
