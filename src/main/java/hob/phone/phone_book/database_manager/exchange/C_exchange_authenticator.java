/*
 * Builds a configured client port for an Exchange web service. It derives the endpoint from an
 * optional gateway URL plus the Exchange URL and installs a C_hob_ssl_socket_factory as the
 * JVM-wide default for HttpsURLConnection. It then attaches a C_cookie_handler to the port's
 * handler chain and puts the credentials, the endpoint and an optional Cookie header into the
 * port's request context. The Component given at construction is handed to each new socket
 * factory.
 */
package hob.phone.phone_book.database_manager.exchange;

import hob.phone.phone_book.database_manager.soap_handling.C_cookie_handler;
import hob.phone.phone_book.ssl_phonebook.C_hob_ssl_socket_factory;
import hob.phone.phone_book.stub_extensions.C_exchange_service_port_type;
import hob.phone.phone_book.stub_extensions.C_exchange_web_service;
import hob.tools.logging.Log;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.PortInfo;

class C_exchange_authenticator {

        /**
         * Replaced on each call of m_get_exchange_service_port, where this same instance is also
         * made the global HTTPS default.
         */
        private SSLSocketFactory ds_hob_ssl_socket_factory;

        /**
         * Passed to every C_hob_ssl_socket_factory this class creates.
         */
        private Component dsc_comp;

        public C_exchange_authenticator(Component dsp_comp) {
            this.dsc_comp = dsp_comp;
        }

        @SuppressWarnings("unused")
        private C_exchange_authenticator() {
            // make default constructor private, so that nobody uses it.
        }


        /**
         * returns c_exchange_service_port_type from given data
         */
        protected C_exchange_service_port_type m_get_exchange_service_port(String strp_webservergate_url, String strp_exchange_url, String strp_username, String strp_password, String strp_cookie) {
            String strp_endpoint_ap;
            if (strp_webservergate_url == null || strp_webservergate_url.trim().length() == 0) {//no webservergate address
                if (strp_exchange_url == null) {
                    return null;//no exchange url
                } else {
                    strp_endpoint_ap = strp_exchange_url.trim();
                }
            } else if (strp_exchange_url == null) {
                return null;//no exchange url
            } else {
                strp_endpoint_ap = strp_webservergate_url.trim() + "/" + strp_exchange_url.trim();
            }

            Log.ds_log.m_log(null, 400, "Endpoint Database Address: " + strp_endpoint_ap, null, null);
            Log.ds_log.m_log(null, 400, "Will set Socket Factory to HOB", null, null);

            // The new factory receives the current default as its original and is then installed,
            // so every later HttpsURLConnection in the JVM uses it. On a repeated call, the
            // current default is the factory installed by the earlier call.
            ds_hob_ssl_socket_factory = new C_hob_ssl_socket_factory(this.dsc_comp);
            SSLSocketFactory ds_socketfactory = HttpsURLConnection.getDefaultSSLSocketFactory();

            ((C_hob_ssl_socket_factory) ds_hob_ssl_socket_factory).m_set_original_factory(ds_socketfactory);
            HttpsURLConnection.setDefaultSSLSocketFactory(ds_hob_ssl_socket_factory);
            C_exchange_web_service exchangeWebService = new C_exchange_web_service();
            // The resolver builds a fresh list holding one new C_cookie_handler for each port it
            // is asked about, so ports do not share handler instances.
            exchangeWebService.setHandlerResolver(new HandlerResolver() {
                public List<Handler> getHandlerChain(PortInfo portInfo) {
                    List<Handler> handlerList = new ArrayList<Handler>();
                    handlerList.add(new C_cookie_handler());
                    return handlerList;
                }
            });

            C_exchange_service_port_type ds_exchange_service_port_type = null;

            ds_exchange_service_port_type = exchangeWebService.getExchangeWebPort();

            (((BindingProvider) ds_exchange_service_port_type).getRequestContext()).put(BindingProvider.USERNAME_PROPERTY, strp_username);
            (((BindingProvider) ds_exchange_service_port_type).getRequestContext()).put(BindingProvider.PASSWORD_PROPERTY, strp_password);
            (((BindingProvider) ds_exchange_service_port_type).getRequestContext()).put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, strp_endpoint_ap);
            
            
            
            // Only a non-null, non-empty cookie takes this branch. Session upkeep is switched on,
            // and the cookie is put under "Cookie" in the header map already in the request
            // context, or in a new map, which is then stored back. Without a cookie the port
            // carries only credentials and endpoint.
            if (strp_cookie != null && !strp_cookie.isEmpty()) {
               (((BindingProvider) ds_exchange_service_port_type).getRequestContext()).put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
                Map<String, List<String>> ds_headers = (Map) ((BindingProvider) ds_exchange_service_port_type).getRequestContext().get(MessageContext.HTTP_REQUEST_HEADERS);
                if (ds_headers == null) {
                ds_headers = new HashMap<String, List<String>>();
                }
                ds_headers.put("Cookie", Collections.singletonList(strp_cookie));
                Log.ds_log.m_log(null, 400, "Cookie to be added to header", null, null);

                (((BindingProvider) ds_exchange_service_port_type).getRequestContext()).put(MessageContext.HTTP_REQUEST_HEADERS, ds_headers);
                return ds_exchange_service_port_type;
        }
            return ds_exchange_service_port_type;
        }
    }
