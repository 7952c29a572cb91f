package breadcrumbs;

/**
 * Produces breadcrumbs and hands each one to the registered handler.
 */
public interface BreadcrumbSource {
  void register(BreadcrumbHandler handler);
}
