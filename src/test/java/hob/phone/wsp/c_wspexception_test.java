package hob.phone.wsp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** J10: an EXCEPTION from the server is shown (tag below 200), with or without its task line; a final "yes" line ends the phone. */
class c_wspexception_test {

	@Test
	void server_exception_is_shown_and_yes_terminates() throws Exception {
		// The default handler is JVM-wide, so the old one is restored in finally.
		Thread.UncaughtExceptionHandler ds_old = Thread.getDefaultUncaughtExceptionHandler();
		CompletableFuture<Throwable> ds_uncaught = new CompletableFuture<>();
		try (c_wsptestphone ds_phone = c_wsptestphone.m_start(0, false, null)) {
			ds_phone.m_await(5000, "line "); // the configuration has arrived
			// err 250 is not below 200, so it is only logged; the check after the awaits confirms
			// it was never shown.
			ds_phone.ds_server.m_send_control("EXCEPTION\r\nerr:250\r\nmessage:Only logged");
			ds_phone.ds_server.m_send_control("EXCEPTION\r\ntask:login\r\nerr:100\r\nmessage:Server maintenance");
			ds_phone.ds_server.m_send_control("EXCEPTION\r\nerr:101\r\nmessage:Licence check");
			ds_phone.m_await(5000, "info SDH error: |100-Server maintenance", "info SDH error: |101-Licence check");
			assertTrue(ds_phone.get_events().stream().noneMatch(str_event -> str_event.contains("Only logged")));

			// The handler is installed only now, so it catches the uncaught exception with which
			// the phone terminates after "yes".
			Thread.setDefaultUncaughtExceptionHandler((ds_thread, ds_e) -> ds_uncaught.complete(ds_e));
			// the "yes" line is only read when something follows it (c_wspctrlmsg_in:375), here an empty line
			ds_phone.ds_server.m_send_control("EXCEPTION\r\nerr:102\r\nmessage:Licence expired\r\nyes\r\n\r\n");
			// The exception's message must carry both the server's text and the termination
			// notice.
			String str_message = ds_uncaught.get(5, TimeUnit.SECONDS).getMessage();
			assertTrue(str_message.contains("Licence expired") && str_message.contains("HOBPhone is terminating"),
					str_message);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(ds_old);
		}
	}
}
