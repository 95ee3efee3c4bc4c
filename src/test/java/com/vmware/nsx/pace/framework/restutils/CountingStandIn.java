package com.vmware.nsx.pace.framework.restutils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * The stand-in server on a free loopback port, with paths /count/NNN that answer status NNN and
 * count how often they were asked.
 */
public class CountingStandIn {

   public final HttpServer server;
   private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

   public CountingStandIn() {
      try {
         server = StandInServer.start(0);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      server.createContext("/count/", exchange -> {
         hits.computeIfAbsent(exchange.getRequestURI().getPath(), p -> new AtomicInteger()).incrementAndGet();
         StandInServer.status(exchange);
      });
   }

   public int hits(String path) {
      return hits.getOrDefault(path, new AtomicInteger()).get();
   }

   public String hostAndPort() {
      return "127.0.0.1:" + server.getAddress().getPort();
   }
}
