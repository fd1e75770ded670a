package br.com.wellaren.cluberlibrary.prestador;

public class AppConfig {

    public static class Defaults {

        /**
         * Base URL of the webservices server, ending in "/". The system property webservices.url
         * points it at another server.
         */
        public static String getServerUrlWebservices() {
            return System.getProperty("webservices.url", "http://localhost:8080/");
        }
    }
}
